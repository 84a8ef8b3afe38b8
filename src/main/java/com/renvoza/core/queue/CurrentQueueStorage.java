/*
 * Persists the playback queue as a JSON array in its own SharedPreferences file. Each entry is an
 * object holding the track's JSON under "track" and its numeric type under "dataType". On read,
 * the older core preferences are checked first for a legacy queue; if one exists, it is converted,
 * written to the new file and returned, but its key is removed only by the next save. Parse
 * failures are logged and sent to the crash reporter rather than thrown. Only tracks of the
 * recognised types are kept on save and on load.
 */
package com.renvoza.core.queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.core.LegacyJsonConverter;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.di.CrashReporter;
import com.renvoza.core.util.Preconditions;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack;
import com.ralvalor.sdk.android.multisource.tidal.TidalTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CurrentQueueStorage {

    @Nullable
    private static JSONObject wrapTrackJson(JSONObject trackJson, int dataType, CrashReporter crashReporter) {
        try {
            JSONObject json = new JSONObject();
            json.put("track", trackJson);
            json.put("dataType", dataType);
            return json;
        } catch (JSONException e) {
            Log.e("CurrentQueueStorage", "createJsonTrackFromJson: error while parsing track (datatype : '" + dataType + "').", e);
            crashReporter.recordException(
                    new IllegalStateException("createJsonTrackFromJson: error while parsing track (datatype : '" + dataType + "').", e)
            );

            return null;
        }
    }

    /**
     * Method used to get the current queue.
     * @param context Application context.
     * @return The current queue.
     */
    public static List<Track> getCurrentQueue(Context context) {
        // The context is required because both preference files are opened through it.
        Preconditions.checkNotNull(context);

        List<Track> currentQueue = new ArrayList<>();

        String json = readSavedTracksJson(context);
        // With no saved data in either storage, the result is an empty queue.
        if (json == null) {
            return currentQueue;
        }

        try {
            // A malformed array, or an element that is not an object, ends the loop; tracks parsed
            // before that point are still returned.
            JSONArray jsonArrayCurrentQueue = new JSONArray(json);
            for (int i = 0; i < jsonArrayCurrentQueue.length(); i++) {
                Track track = trackFromJson(jsonArrayCurrentQueue.getJSONObject(i));
                // Entries with an unknown dataType, or that fail to parse, come back null and are
                // skipped, so the queue can be shorter than the stored array.
                if (track != null) {
                    currentQueue.add(track);
                }
            }
        } catch (JSONException e) {
            Log.e("CurrentQueueStorage", "getCurrentQueue : Error during parsing of Current Queue", e);
            BaseApplication.getCoreComponent().getCrashReporter().recordException(
                    new IllegalStateException("getCurrentQueue : Error during parsing of Current Queue", e)
            );
        }

        return currentQueue;
    }

    @Nullable
    private static String readLegacyQueue(SharedPreferences legacySharedPreferences) {
        // Returns null when the legacy key is absent.
        return legacySharedPreferences.getString("SharedPreferenceHelper.SP_SAVE_QUEUE", null);
    }

    private static SharedPreferences getCoreSharedPreferences(Context context) {
        return context.getSharedPreferences("com.renvoza.core.utils.SharedPreferenceHelper.core", Context.MODE_PRIVATE);
    }

    /**
     * Converts a legacy queue, stored as an array of strings each holding a track object, into the
     * wrapped format. Entries without the legacy datatype key, or with a type other than 100, 200,
     * 400 or 700, are dropped. A JSONException drops only that entry. For example, an entry with
     * datatype 400 becomes {"track": <converted soundcloud JSON>, "dataType": 400}.
     */
    static JSONArray migrateLegacyQueue(String legacyQueue, CrashReporter crashReporter) {
        JSONArray newQueue = new JSONArray();

        // A null or unparsable legacy queue yields no strings, so the result is an empty array.
        for (String trackJsonString : parseLegacyTracks(crashReporter, legacyQueue)) {
            try {
                JSONObject trackJson = new JSONObject(trackJsonString);
                if (!trackJson.has("SharedPreferencesCoreHelper.SP_DATATYPE")) {
                    continue;
                }

                int dataType = trackJson.getInt("SharedPreferencesCoreHelper.SP_DATATYPE");
                switch (dataType) {
                    case 100:
                        newQueue.put(wrapTrackJson(
                                LegacyJsonConverter.fromLegacyLocalTrack(trackJson),
                                100,
                                crashReporter
                        ));
                        break;

                    case 200:
                        newQueue.put(wrapTrackJson(
                                LegacyJsonConverter.fromLegacyDeezerTrack(trackJson),
                                200,
                                crashReporter
                        ));
                        break;

                    case 400:
                        newQueue.put(wrapTrackJson(
                                LegacyJsonConverter.fromLegacySoundcloudTrack(trackJson),
                                400,
                                crashReporter
                        ));
                        break;

                    case 700:
                        newQueue.put(wrapTrackJson(
                                LegacyJsonConverter.fromLegacyRenriDex(trackJson),
                                700,
                                crashReporter
                        ));
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.e("CurrentQueueStorage", "getNewFormatOfCurrentQueueFromLegacyData: Error during track migration from legacy queue storage: ", e);
                crashReporter.recordException(
                        new IllegalStateException("Error during track migration from legacy queue storage: ", e)
                );
            }
        }

        return newQueue;
    }

    private static SharedPreferences getQueueSharedPreferences(Context context) {
        return context.getSharedPreferences("Renvoza.CurrentQueueStorage", Context.MODE_PRIVATE);
    }

    @Nullable
    private static String readSavedTracksJson(Context context) {
        SharedPreferences coreSharedPreferences = getCoreSharedPreferences(context);
        SharedPreferences queueSharedPreferences = getQueueSharedPreferences(context);

        // While the legacy key exists it takes precedence over anything in the new file.
        if (hasLegacyQueue(coreSharedPreferences)) {
            String legacyQueue = readLegacyQueue(coreSharedPreferences);
            CrashReporter crashReporter = BaseApplication.getCoreComponent().getCrashReporter();
            JSONArray migratedTracks = migrateLegacyQueue(legacyQueue, crashReporter);

            String migratedJson;
            if (migratedTracks != null) {
                migratedJson = migratedTracks.toString();
                // The legacy key is left in place here, so each read repeats the migration until
                // saveCurrentQueue removes it.
                writeSavedTracks(migratedTracks, queueSharedPreferences);
            } else {
                migratedJson = null;
            }

            return migratedJson;
        } else {
            // Uses the same key that writeSavedTracks writes; returns null when nothing has been
            // saved.
            return queueSharedPreferences.getString("SAVED_TRACKS", null);
        }
    }

    @Nullable
    private static Track createTrack(int dataType, JSONObject jsonTrack) {
        // Maps each stored dataType code to a track class. The first four codes fill a fresh
        // instance through fromJson, the last two use static parsers, and any other code returns
        // null.
        switch (dataType) {
            case 100:
                LocalTrack localTrack = new LocalTrack();
                localTrack.fromJson(jsonTrack.toString());
                return localTrack;

            case 200:
                DeezerTrack deezerTrack = new DeezerTrack();
                deezerTrack.fromJson(jsonTrack.toString());
                return deezerTrack;

            case 400:
                SoundcloudTrack soundcloudTrack = new SoundcloudTrack();
                soundcloudTrack.fromJson(jsonTrack.toString());
                return soundcloudTrack;

            case 700:
                RenriDex renriDex = new RenriDex();
                renriDex.fromJson(jsonTrack.toString());
                return renriDex;

            case 1200:
                return MwmRenvozaTrack.Parser.parseTrack(jsonTrack.toString());

            case 1300:
                return TidalTrack.Companion.parseTrack(jsonTrack.toString());

            default:
                return null;
        }
    }

    @Nullable
    private static Track trackFromJson(JSONObject jsonTrack) {
        try {
            // A missing key, or a value of the wrong type, throws and turns this entry into null.
            JSONObject track = jsonTrack.getJSONObject("track");
            int dataType = jsonTrack.getInt("dataType");

            return createTrack(dataType, track);
        } catch (JSONException e) {
            Log.e("CurrentQueueStorage", "getTrackFromJson: error while parsing track.", e);
            BaseApplication.getCoreComponent().getCrashReporter().recordException(
                    new IllegalStateException("getTrackFromJson: error while parsing track.", e)
            );

            return null;
        }
    }

    private static boolean hasLegacyQueue(SharedPreferences legacySharedPreferences) {
        // Checks only that the key exists, so a stored value of any kind counts as a legacy queue.
        return legacySharedPreferences.contains("SharedPreferenceHelper.SP_SAVE_QUEUE");
    }

    private static List<String> parseLegacyTracks(CrashReporter crashReporter, String legacyQueue) {

        // A missing legacy value is treated the same as an empty queue.
        if (legacyQueue == null) {
            return new ArrayList<>();
        }

        try {
            JSONArray tracks = new JSONArray(legacyQueue);
            int length = tracks.length();

            List<String> serializedTracks = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                serializedTracks.add(tracks.getString(i));
            }

            return serializedTracks;
        } catch (JSONException e) {
            Log.e("CurrentQueueStorage", "parseLegacySerializedTracks: error while parsing strings.", e);
            crashReporter.recordException(
                    new IllegalStateException("parseLegacySerializedTracks: error while parsing strings.", e)
            );

            return new ArrayList<>();
        }
    }

    private static void clearLegacyQueue(SharedPreferences legacySharedPreferences) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = legacySharedPreferences.edit();
        editor.remove("SharedPreferenceHelper.SP_SAVE_QUEUE");
        editor.apply();
    }

    /**
     * Method used to store the current queue.
     * @param context Application context.
     * @param currentQueue New queue to save.
     */
    public static void saveCurrentQueue(Context context, List<Track> currentQueue) {
        Preconditions.checkNotNull(context);
        // A null list is rejected before anything is written, so an existing saved queue is never
        // replaced by accident.
        Preconditions.checkNotNull(currentQueue);

        JSONArray jsonArrayCurrentQueue = new JSONArray();
        for (Track track : currentQueue) {
            // Tracks of any other subtype are silently left out of the saved queue.
            if (track instanceof LocalTrack
                    || track instanceof SoundcloudTrack
                    || track instanceof DeezerTrack
                    || track instanceof RenriDex
                    || track instanceof MwmRenvozaTrack
                    || track instanceof TidalTrack) {
                try {
                    // Reparsing toJson nests the track as an object rather than as a quoted
                    // string; output that cannot be parsed drops only that track.
                    JSONObject jsonObject = new JSONObject(track.toJson());
                    JSONObject wrappedJsonTrack = wrapTrackJson(jsonObject, track.getDataType(), BaseApplication.getCoreComponent().getCrashReporter());
                    if (wrappedJsonTrack != null) {
                        jsonArrayCurrentQueue.put(wrappedJsonTrack);
                    }
                } catch (JSONException e) {
                    Log.e("CurrentQueueStorage", "saveCurrentQueue: Error during parsing of Track.", e);
                    BaseApplication.getCoreComponent().getCrashReporter().recordException(
                            new IllegalStateException("saveCurrentQueue: Error during parsing of Track.", e)
                    );
                }
            }
        }

        // Replaces the whole saved queue; an empty list stores "[]", which later reads back as an
        // empty queue.
        SharedPreferences queueSharedPreferences = getQueueSharedPreferences(context);
        writeSavedTracks(jsonArrayCurrentQueue, queueSharedPreferences);

        SharedPreferences coreSharedPreferences = getCoreSharedPreferences(context);
        // Clearing the legacy key after writing the new data means the next read takes the new
        // file instead of migrating again.
        if (hasLegacyQueue(coreSharedPreferences)) {
            clearLegacyQueue(coreSharedPreferences);
        }
    }

    private static void writeSavedTracks(JSONArray tracksJson, SharedPreferences queueSharedPreferences) {
        SharedPreferences.Editor editor = queueSharedPreferences.edit();
        // The whole array is stored as a single string under one key, so every save rewrites all
        // tracks.
        editor.putString("SAVED_TRACKS", tracksJson.toString());
        editor.apply();
    }
}
