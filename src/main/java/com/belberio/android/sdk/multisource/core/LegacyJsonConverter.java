/*
 * Rewrites track JSON objects that use older key layouts into the keys the current code reads. Two
 * methods strip unwanted keys from the given object in place and return that same object. The
 * other two build a new object, copying each listed legacy key under its new name when it is
 * present and skipping it when absent. No state is kept, so the methods can be called in any order
 * and from any thread that owns the argument.
 */
package com.belberio.android.sdk.multisource.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts track json objects using older keys to the current keys.
 */
public final class LegacyJsonConverter {

    /**
     * Mutates and returns the argument itself, so the caller's object loses these keys as well;
     * absent keys are simply skipped, and an object with none of them comes back unchanged.
     */
    public static JSONObject fromLegacyDeezerTrack(JSONObject jsonTrack) {
        if (jsonTrack.has("mBPM")) {
            jsonTrack.remove("mBPM");
        }
        if (jsonTrack.has("mSourceId")) {
            jsonTrack.remove("mSourceId");
        }
        // The key is this literal dotted string, not the value of a constant, so only entries
        // stored under exactly that text are removed.
        if (jsonTrack.has("SharedPreferencesCoreHelper.SP_DATATYPE")) {
            jsonTrack.remove("SharedPreferencesCoreHelper.SP_DATATYPE");
        }
        return jsonTrack;
    }

    /**
     * Keys not listed below are dropped from the result. A present value that cannot be read as
     * the requested type makes getLong or getString throw JSONException, which escapes to the
     * caller and leaves no partial result.
     */
    public static JSONObject fromLegacyRenriDex(JSONObject jsonTrack) throws JSONException {
        JSONObject newTrack = new JSONObject();

        if (jsonTrack.has("_id")) {
            newTrack.put("id", jsonTrack.getLong("_id"));
        }
        if (jsonTrack.has("mName")) {
            newTrack.put("name", jsonTrack.getString("mName"));
        }
        if (jsonTrack.has("mDuration")) {
            newTrack.put("duration", jsonTrack.getLong("mDuration"));
        }
        if (jsonTrack.has("mAudioFormat")) {
            newTrack.put("audioFormat", jsonTrack.getString("mAudioFormat"));
        }
        if (jsonTrack.has("mDataUri")) {
            newTrack.put("dataUri", jsonTrack.getString("mDataUri"));
        }
        if (jsonTrack.has("mCoverUri")) {
            newTrack.put("coverUri", jsonTrack.getString("mCoverUri"));
        }
        if (jsonTrack.has("mMetadata")) {
            newTrack.put("metadata", jsonTrack.getString("mMetadata"));
        }
        if (jsonTrack.has("mServerMixId")) {
            newTrack.put("serverMixId", jsonTrack.getString("mServerMixId"));
        }
        if (jsonTrack.has("mTags")) {
            newTrack.put("tags", jsonTrack.getString("mTags"));
        }

        return newTrack;
    }

    /**
     * Three single-letter keys land on the names BaseData.unserialize reads (id, comparable,
     * count); the rest become track fields. For example {"a":5,"b":"x","z":1} becomes
     * {"id":5,"comparable":"x"}, because "z" is not mapped.
     */
    public static JSONObject fromLegacyLocalTrack(JSONObject jsonTrack) throws JSONException {
        JSONObject newTrack = new JSONObject();

        if (jsonTrack.has("a")) {
            newTrack.put("id", jsonTrack.getLong("a"));
        }
        if (jsonTrack.has("b")) {
            newTrack.put("comparable", jsonTrack.getString("b"));
        }
        if (jsonTrack.has("d")) {
            newTrack.put("count", jsonTrack.getInt("d"));
        }
        if (jsonTrack.has("e")) {
            newTrack.put("title", jsonTrack.getString("e"));
        }
        if (jsonTrack.has("f")) {
            newTrack.put("musicUrl", jsonTrack.getString("f"));
        }
        if (jsonTrack.has("g")) {
            // duration is read as an int here but as a long in fromLegacyRenriDex.
            newTrack.put("duration", jsonTrack.getInt("g"));
        }
        if (jsonTrack.has("i")) {
            newTrack.put("artistId", jsonTrack.getLong("i"));
        }
        if (jsonTrack.has("j")) {
            newTrack.put("artist", jsonTrack.getString("j"));
        }
        if (jsonTrack.has("k")) {
            newTrack.put("albumId", jsonTrack.getLong("k"));
        }
        if (jsonTrack.has("l")) {
            newTrack.put("album", jsonTrack.getString("l"));
        }
        if (jsonTrack.has("m")) {
            newTrack.put("albumArt", jsonTrack.getString("m"));
        }

        return newTrack;
    }

    /**
     * Like fromLegacyDeezerTrack, this works in place on the argument and returns the same
     * instance rather than a copy.
     */
    public static JSONObject fromLegacySoundcloudTrack(JSONObject jsonTrack) {
        if (jsonTrack.has("a")) {
            jsonTrack.remove("a");
        }
        if (jsonTrack.has("n")) {
            jsonTrack.remove("n");
        }
        if (jsonTrack.has("SharedPreferencesCoreHelper.SP_DATATYPE")) {
            jsonTrack.remove("SharedPreferencesCoreHelper.SP_DATATYPE");
        }
        return jsonTrack;
    }

}
