/*
 * Exercises the event logger on Robolectric through a real OkHttp client whose network interceptor
 * records each POST the server answered with 200, so the tests see exactly what reached the
 * server. The tests cover batching of events logged close together, events kept in shared
 * preferences while offline and sent first by a later logger, and the builder's required fields.
 * Loggers made by newLogger within one test share the application and so share its stored events.
 */
package com.ralvalor.sdk.eventkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvoza.start.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.services.MobileServices;
import sdk.core.common.base.store.StoreType;

@RunWith(RobolectricTestRunner.class)
public class EventKitTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** "url body" of each request the kit's HTTP client sent and the server answered with 200. */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Every call builds a new kit; two loggers share nothing but the application's stored state.
     */
    private EventLogger newLogger() {
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Request request = chain.request();
            Buffer body = new Buffer();
            // The body is copied out before proceeding so it can be recorded together with the
            // response code.
            request.body().writeTo(body);
            Response response = chain.proceed(request);
            if (request.method().equals("POST") && response.code() == 200) {
                // An HttpUrl string holds no raw space, so sentEvents can split the url from the
                // body at the first space.
                posted.add(request.url() + " " + body.readUtf8());
            }
            return response;
        }).build();
        BaseConfig base = BaseConfig.create(app, "project", "app", "key", MobileServices.GMS, StoreType.GOOGLE, false);
        return new EventKit(new EventConfig(base, client, false)).getLogger();
    }

    private JSONArray sentEvents(int index) throws Exception {
        String post = posted.get(index);
        // The space after /ev makes the path match exact.
        assertTrue(post, post.startsWith(System.getProperty("eventkit.base_url") + "/ev "));
        return new JSONObject(post.substring(post.indexOf(' ') + 1)).getJSONArray("events");
    }

    @Test
    public void aBurstOfEventsGoesOutInOnePostOnceNoEventCameFor1500Ms() throws Exception {
        EventLogger logger = newLogger();
        logger.logEvent("track_loaded", "deck_a");
        Phone.pass(1000);
        logger.logEvent("track_played", "deck_b");
        // The assertion requires nothing posted 1400 ms after the second event, 2400 ms after the
        // first, so the wait must count from the latest event.
        Phone.pass(1400);
        assertTrue(posted.isEmpty());

        assertTrue(Phone.waitFor(() -> !posted.isEmpty()));
        assertEquals(1, posted.size());
        JSONArray events = sentEvents(0);
        assertEquals(2, events.length());
        JSONObject first = events.getJSONObject(0);
        JSONObject second = events.getJSONObject(1);
        assertEquals("track_loaded", first.getString("event_type"));
        assertEquals("deck_a", first.getString("value"));
        assertEquals("track_played", second.getString("event_type"));
        assertTrue(second.getLong("local_ts_millis") >= first.getLong("local_ts_millis"));
        assertTrue(first.getBoolean("online"));
        for (String key : new String[]{"installation_id", "vendor_id", "apps_flyer_id", "os_version"}) {
            assertFalse(key, first.getString(key).isEmpty());
        }
        assertEquals(first.getString("vendor_id"), second.getString("vendor_id"));
        assertNotEquals(app.getPackageName(), first.getString("installation_id"));
        String configs = first.getString("configs");
        // These entries reflect StoreType.GOOGLE and MobileServices.GMS passed in newLogger.
        assertTrue(configs, configs.contains("{\"key\":\"store_distribution\",\"value\":\"google\"}"));
        assertTrue(configs, configs.contains("{\"key\":\"mobile_services\",\"value\":\"google\"}"));
    }

    @Test
    public void eventsLoggedOfflineAreKeptAcrossARestartAndSentFirstOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        newLogger().logEvent("mix_recorded", "offline");
        // 3000 ms exceeds the 1500 ms wait, so the empty list is due to being offline, not to
        // batching.
        Phone.pass(3000);
        assertTrue(posted.isEmpty());
        String stored = app.getSharedPreferences("mwm_publishing_sdk_event", Context.MODE_PRIVATE)
                .getString("events", "");
        assertTrue(stored, stored.contains("mix_recorded"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This second logger plays the app after a restart: it can know the first event only from
        // the stored preferences.
        newLogger().logEvent("track_played", "online");
        assertTrue(Phone.waitFor(() -> !posted.isEmpty()));
        JSONArray events = sentEvents(0);
        assertEquals(2, events.length());
        assertEquals("mix_recorded", events.getJSONObject(0).getString("event_type"));
        // The stored event keeps the online flag and timestamp it had when logged, so the flag is
        // false here.
        assertFalse(events.getJSONObject(0).getBoolean("online"));
        assertTrue(events.getJSONObject(0).getLong("local_ts_millis") > 0);
        assertEquals("track_played", events.getJSONObject(1).getString("event_type"));
        // After the accepted post the stored list is an empty JSON array, not a missing key.
        assertEquals("[]", app.getSharedPreferences("mwm_publishing_sdk_event", Context.MODE_PRIVATE)
                .getString("events", ""));
    }

    @Test
    public void anEventLacksNoRequiredFieldAndANullValueIsRefused() {
        Event.Builder builder = new Event.Builder()
                .putString("installation_id", "i").putString("event_type", "t").putString("value", "v")
                .putLong("local_ts_millis", 1L).putBoolean("online", true).putString("apps_flyer_id", "a");
        // All fields but vendor_id are set, so build fails; adding vendor_id lets the same builder
        // build.
        assertThrows(IllegalStateException.class, builder::build);
        builder.putString("vendor_id", "d").build();

        assertThrows(NullPointerException.class, () -> newLogger().logEvent("track_played", null));
    }
}
