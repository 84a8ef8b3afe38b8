/*
 * Tests the catalog parser against the server's catalog, and tests the sync manager's choice
 * between the stored catalog and a download. Every sync builds the same chain as a fresh app
 * start: file storage, sync state in preferences, the HTTP API and the manager. All of it runs
 * over one preferences name and one files directory, so what one sync stores is what the next one
 * reads. The stored catalog, its version and its timestamp are written by hand before a sync to
 * steer which path it takes.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogTrack;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandler;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandlerFactory;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.LoggerFactory;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPost;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPostFactory;
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.TrackStandaloneApi;
import com.renvoza.start.Phone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CatalogSyncManagerImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's catalog client: the replacement server's manifest, catalog version 2021-02-15. */
    private final MwmRenvozaCatalogConfiguration config = TrackStandaloneApi.Companion.getConfig();
    private final Logger2 logger = new LoggerFactory(false).createLogger();
    private final MainThreadPost mainThread = new MainThreadPostFactory().create();
    private final ErrorHandler errors = new ErrorHandlerFactory(mainThread).createErrorHandler();
    private final CatalogSyncParser parser = new CatalogSyncParser(config, logger);
    /**
     * Sync state and files get names of their own, shared by every synced() call.
     */
    private final SharedPreferences syncState = app.getSharedPreferences("catalog_sync_test", Context.MODE_PRIVATE);
    private final File filesDir = new File(app.getFilesDir(), "catalog_sync_test");

    /** A catalog client as a fresh start of the app builds it, once its sync has finished. */
    private CatalogSyncManager synced() {
        // Storage is built first because both the manager and the HTTP API take it.
        CatalogFileStorage files = new CatalogFileStorage(filesDir, parser, logger, errors);
        CatalogSyncManager manager = new CatalogSyncManagerImpl(mainThread, new SyncStatePreferences(syncState),
                files, new CatalogSynchronizationHttpApi(config, parser, files, errors, logger, false), errors, logger);
        // The manager is returned only once its status is SYNCHRONIZED, so getCatalog reads the
        // finished result.
        manager.sync();
        assertTrue(Phone.waitFor(() -> manager.getStatus() == CatalogSyncManager.SyncStatus.SYNCHRONIZED));
        return manager;
    }

    private static String serverCatalog() throws Exception {
        // Reads catalog.json straight from the base URL in the renvoza.catalog.base_url property,
        // without going through the client.
        try (InputStream in = new URL(System.getProperty("renvoza.catalog.base_url") + "/catalog.json").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Finds a track by id, and a missing id fails the test with that id as the message.
     */
    private static UnlockCondition unlockOf(CatalogPlaylist catalog, String id) {
        for (CatalogTrack track : catalog.getTracks()) {
            if (track.getId().equals(id)) {
                return track.getUnlockCondition();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void theCatalogIsRejectedForAnotherVersionOrOneBadTrack() throws Exception {
        JSONObject json = new JSONObject(serverCatalog());
        // The server's catalog parses to three tracks with their unlock conditions.
        CatalogPlaylist catalog = parser.parseCatalog(json.toString());
        assertEquals(3, catalog.getTracks().size());
        assertEquals(UnlockCondition.FREE, unlockOf(catalog, "night-owls-midnight-groove"));
        assertEquals(UnlockCondition.REWARDED_OR_STORE, unlockOf(catalog, "sunset-crew-ocean-drive"));

        // A blank unlock id on track 0 parses as null.
        json.getJSONArray("tracks").getJSONObject(0).put("unlock_id", " ");
        assertNull(parser.parseCatalog(json.toString()).getTracks().get(0).getUnlockId());

        // A copy with another version parses to null instead of throwing, and json itself keeps
        // its version.
        assertNull(parser.parseCatalog(new JSONObject(json.toString()).put("version", "2020-01-01").toString()));

        // An unknown unlock condition throws IllegalStateException.
        json.getJSONArray("tracks").getJSONObject(1).put("unlock_condition", "premium");
        assertThrows(IllegalStateException.class, () -> parser.parseCatalog(json.toString()));
        // Track 1's condition is set back to free so that only the missing bpm is wrong, which
        // throws JSONException.
        json.getJSONArray("tracks").getJSONObject(1).put("unlock_condition", "free").remove("bpm");
        assertThrows(JSONException.class, () -> parser.parseCatalog(json.toString()));
    }

    @Test
    public void theStoredCatalogServesFor24HoursAndThenANewerOneIsDownloaded() throws Exception {
        // The first sync downloads the full three-track catalog.
        assertEquals(3, synced().getCatalog().getTracks().size());

        // The server has a newer catalog than the one stored, which keeps one track only.
        JSONObject stored = new JSONObject(serverCatalog());
        // Index 2 goes before index 1 so the first removal does not shift the second, and only
        // track 0 is kept.
        stored.getJSONArray("tracks").remove(2);
        stored.getJSONArray("tracks").remove(1);
        // Writes the one-track catalog over the stored file, and the next line records a version
        // older than the client's.
        new CatalogFileStorage(filesDir, parser, logger, errors)
                .writeCatalog(new ByteArrayInputStream(stored.toString().getBytes(StandardCharsets.UTF_8)));
        new SyncStatePreferences(syncState).setCatalogVersion("2021-01-01");

        long day = TimeUnit.DAYS.toMillis(1);
        // The last sync is set one minute short of a day: 86,400,000 − 60,000 = 86,340,000 ms is
        // under a day, so the stored one-track catalog is served.
        new SyncStatePreferences(syncState).setTimestamp(System.currentTimeMillis() - day + 60000);
        assertEquals(1, synced().getCatalog().getTracks().size());

        // A timestamp a full day back makes the stored catalog stale, so sync downloads the
        // three-track one.
        new SyncStatePreferences(syncState).setTimestamp(System.currentTimeMillis() - day);
        assertEquals(3, synced().getCatalog().getTracks().size());
        // The download records the client's catalog version as the stored one.
        assertEquals(config.getCatalogJsonVersion(), new SyncStatePreferences(syncState).getCatalogVersion());
    }
}
