/*
 * Sends event batches as one JSON POST through OkHttp. The endpoint is chosen once at construction
 * from the region, the production flag and the project id, or from a system-property override.
 * send wraps the serialized list in an events object. postJson adds headers through HttpHelper and
 * enqueues the call asynchronously. Outcomes are only logged, so a failed batch is neither retried
 * nor reported to the caller.
 */
package com.ralvalor.sdk.eventkit;

import androidx.annotation.NonNull;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.Preconditions;
import sdk.core.common.base.log.Logger;

class HttpEventSender implements EventSender {
    private static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client;
    private final EventConfig config;
    private final String endpointUrl;

    HttpEventSender(EventConfig config) {
        Preconditions.checkNotNull(config);
        this.client = config.getHttpClient();
        this.config = config;
        // Called last, since buildEndpointUrl reads the config field assigned just above.
        endpointUrl = buildEndpointUrl();
    }

    /**
     * The URL is built once, in the constructor. The "-china" host variant is chosen when
     * the region is CHINA. Outside production, "dev-dot-" is prefixed to the
     * host.
     */
    private String buildEndpointUrl() {
        boolean isChina = config.getRegion() == BaseConfig.Region.CHINA;
        String format = isChina
            ? (config.isProduction() ? "https://event-dot-%s-china.appspot.com/ev" : "https://dev-dot-event-dot-%s-china.appspot.com/ev")
            : (config.isProduction() ? "https://event-dot-%s.appspot.com/ev" : "https://dev-dot-event-dot-%s.appspot.com/ev");
        // The system property "eventkit.base_url" replaces the host (e.g. a local server).
        String baseUrl = System.getProperty("eventkit.base_url");
        // With the override set, only "/ev" is appended and the format is unused; otherwise the
        // project id fills the %s of the chosen format.
        return baseUrl != null ? baseUrl + "/ev" : String.format(format, config.getProjectId());
    }

    private void postJson(final String url, final String json) {
        RequestBody body = RequestBody.create(mediaType, json);
        Request.Builder requestBuilder = new Request.Builder()
            .url(url)
            .post(body);
        // Headers are added once the URL and body are set and before build.
        HttpHelper.addHeaders(requestBuilder, config);
        Request request = requestBuilder.build();

        okhttp3.Callback responseHandler = new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                Logger.log("EventApiOkHttp", "Events not sent, error : " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) {
                // Any status outside 200–299 is logged with its code, the URL and the full request
                // body.
                if (!response.isSuccessful()) {
                    Logger.log("EventApiOkHttp", "Events not sent. Code: " + response.code() + " Url: " + url + " Body: " + json);
                } else {
                    Logger.log("EventApiOkHttp", "Events sent");
                }
                // Closes the response in both branches to release the connection; onFailure has no
                // response to close.
                response.close();
            }
        };
        // enqueue returns at once, and the callbacks run on OkHttp's dispatcher threads rather
        // than the caller's.
        client.newCall(request).enqueue(responseHandler);
    }

    @Override
    public void send(List<Event> events) {
        try {
            String serialized = Event.listToJson(events);
            // Two events give {"events":[{...},{...}]}; an empty list gives {"events":[]}.
            String json = "{\"events\":" + serialized + "}";
            postJson(endpointUrl, json);
        } catch (JSONException e) {
            // A conversion error drops the whole batch, and nothing is posted.
            Logger.logError("EventApiOkHttp", "Events to sent conversion to JSON failed", e);
        }
    }
}
