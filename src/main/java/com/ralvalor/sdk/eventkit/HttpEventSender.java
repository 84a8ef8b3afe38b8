package com.ralvalor.sdk.eventkit;

import androidx.annotation.NonNull;

import j.a0;
import j.b0;
import j.c0;
import j.v;
import j.x;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.Preconditions;
import sdk.core.common.base.log.Logger;

/**
 * Posts batches as {"events":[...]} asynchronously. Failures are only logged, and nothing is
 * retried here.
 */
class HttpEventSender implements EventSender {
    private static final v mediaType = v.d("application/json; charset=utf-8");
    private final x client;
    private final EventConfig config;
    private final String endpointUrl;

    HttpEventSender(EventConfig config) {
        Preconditions.checkNotNull(config);
        this.client = config.getHttpClient();
        this.config = config;
        endpointUrl = buildEndpointUrl();
    }

    /**
     * The URL is built once, in the constructor. The "-china" host variant is chosen only when
     * debug mode is on and the region is CHINA. Outside production, "dev-dot-" is prefixed to the
     * host.
     */
    private String buildEndpointUrl() {
        boolean isChina = config.isDebugMode()
            && config.getRegion() == BaseConfig.Region.CHINA;
        String format = isChina
            ? (config.isProduction() ? "https://event-dot-%s-china.appspot.com/ev" : "https://dev-dot-event-dot-%s-china.appspot.com/ev")
            : (config.isProduction() ? "https://event-dot-%s.appspot.com/ev" : "https://dev-dot-event-dot-%s.appspot.com/ev");
        return String.format(format, config.getProjectId());
    }

    private void postJson(final String url, final String json) {
        b0 body = b0.create(mediaType, json);
        a0.a_2 requestBuilder = new a0.a_2()
            .k(url)
            .h(body);
        HttpHelper.configureRequest(requestBuilder, config);
        a0 request = requestBuilder.b();

        // Runs on the HTTP client's thread, not the caller's, so it must only log.
        j.f_2 responseHandler = new j.f_2() {
            @Override
            public void onFailure(@NonNull j.e_2 call, @NonNull IOException e) {
                Logger.log("EventApiOkHttp", "Events not sent, error : " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull j.e_2 call, @NonNull c0 response) {
                // For a non-success status, the full request body is logged along with the code.
                if (!response.C()) {
                    Logger.log("EventApiOkHttp", "Events not sent. Code: " + response.x() + " Url: " + url + " Body: " + json);
                } else {
                    Logger.log("EventApiOkHttp", "Events sent");
                }
            }
        };
        client.a(request).d(responseHandler);
    }

    /**
     * If serialization fails, the whole batch is dropped with an error log.
     */
    @Override
    public void send(List<Event> events) {
        try {
            String serialized = Event.listToJson(events);
            String json = "{\"events\":" + serialized + "}";
            postJson(endpointUrl, json);
        } catch (JSONException e) {
            Logger.logError("EventApiOkHttp", "Events to sent conversion to JSON failed", e);
        }
    }
}
