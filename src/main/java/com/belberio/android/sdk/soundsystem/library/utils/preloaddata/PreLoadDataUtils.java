/*
 * Converts sound-system preload data between three forms: a deck controller's live analysis
 * values, the SoundSystemPreloadData and SoundSystemPreloadAnalyseData object pair, and a JSON
 * string. getPreloadData takes a snapshot of a deck as objects, and getJSONPreloadData serializes
 * that pair. toSoundSystemPreloadData parses it back with the same key names. extractBpm and
 * updatePreloadDataCues read or rewrite one part of the JSON without building objects. The JSON
 * has a top-level cuePointsArray beside a nested jsonPreloadAnalyseData object holding beats, bpm,
 * musicKey, cross-correlation data, offset, version and loudness. JSON errors are caught and
 * logged, and callers get null or -1 instead.
 */
package com.belberio.android.sdk.soundsystem.library.utils.preloaddata;

import android.util.Log;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreLoadDataUtils
{
    private static final String TAG = "PreLoadDataUtils";

    private static final String KEY_PRELOAD_ANALYSE_DATA = "jsonPreloadAnalyseData";
    private static final String KEY_CUE_POINTS_ARRAY = "cuePointsArray";
    private static final String KEY_BPM = "bpm";
    private static final String KEY_MUSICKEY = "musicKey";

    /**
     * Only cue indexes 0 to 7 are read from the deck in getPreloadData, even though the cue array
     * there is sized by SoundSystemDefaultValues.NB_CUES.
     */
    private static final int NUMBER_STANDARD_CUES = 8;

    /**
     * Copies each element as a float. A missing, null or non-numeric element throws, which ends
     * the loop, so that slot and all later ones stay 0 and the partly filled array is still
     * returned. Example: [1.5, null, 3] gives {1.5, 0, 0}.
     */
    private static float[] floatArrayFromJSONArray(JSONArray array)
    {
        float[] floatArray = new float[array.length()];

        try
        {
            for (int i = 0; i < floatArray.length; i++)
            {
                floatArray[i] = (float)array.getDouble(i);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return floatArray;
    }

    /**
     * Same conversion as floatArrayFromJSONArray but keeps full double precision, with the same
     * zero fill after a bad element; used for cue points.
     */
    private static double[] doubleArrayFromJSONArray(JSONArray array)
    {
        double[] doubleArray = new double[array.length()];

        try
        {
            for (int i = 0; i < doubleArray.length; i++)
            {
                doubleArray[i] = array.getDouble(i);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return doubleArray;
    }

    /**
     * Writes by index so each value keeps its original position. NaN and infinite values are
     * skipped because org.json refuses non-finite numbers. A skipped slot before a later value is
     * padded with JSON null, while a skipped trailing value just shortens the array: {1, NaN, 3}
     * gives [1,null,3] and {1, NaN} gives [1].
     */
    private static JSONArray toJSONArray(float[] array) throws Exception
    {
        JSONArray jsonArray = new JSONArray();

        int length = array.length;

        for (int i = 0; i < length; i++)
        {
            if (!Double.isNaN(array[i]) && !Double.isInfinite(array[i])) {
                jsonArray.put(i, array[i]);
            }
        }

        return jsonArray;
    }

    /**
     * Double version of the same conversion, with the same skipping and null padding of non-finite
     * values.
     */
    private static JSONArray toJSONArray(double[] array) throws Exception
    {
        JSONArray jsonArray = new JSONArray();

        int length = array.length;

        for (int i = 0; i < length; i++)
        {
            if (!Double.isNaN(array[i]) && !Double.isInfinite(array[i])) {
                jsonArray.put(i, array[i]);
            }
        }

        return jsonArray;
    }

    /**
     * Extract sound system preload data from a deck controller.
     *
     * @param deckController the deck controller.
     * @return sound system preload data extract from the deck controller.
     */
    public static SoundSystemPreloadData getPreloadData(SSDeckController deckController) {
        // Copies each analysis value from the deck's getters into a new holder; the arrays are
        // stored as the controller returns them, with their lengths taken from separate getters.
        SoundSystemPreloadAnalyseData analyseData = new SoundSystemPreloadAnalyseData();
        analyseData.setBeatList(deckController.getAnalyseBeatList());
        analyseData.setBeatListLength(deckController.getAnalyseBeatListLength());
        analyseData.setBpm(deckController.getBpm());
        analyseData.setKey(deckController.getKey());
        analyseData.setXcorr(deckController.getAnalyseXCorr());
        analyseData.setXcorrLength(deckController.getAnalyseXCorrLength());
        analyseData.setBeatSequenceOffset(deckController.getBeatSequenceOffset());
        analyseData.setVersion(deckController.getAnalyseVersion());
        analyseData.setLoudness(deckController.getLoudness());

        // Slots from index 8 up to NB_CUES - 1, if any, stay 0.0 because only the standard cues
        // are queried.
        double[] cuePoints = new double[SoundSystemDefaultValues.NB_CUES];
        for (int i = 0; i < NUMBER_STANDARD_CUES; i++) {
            cuePoints[i] = deckController.getCuePointForCueIndex(i);
        }

        SoundSystemPreloadData preloadData = new SoundSystemPreloadData();
        preloadData.setCuePoints(cuePoints);
        preloadData.setPreloadAnalyseData(analyseData);

        return preloadData;
    }

    /**
     * Get the bpm associated to the preload data. The preload data must be given as a JSON serialized instance.
     *
     * @param preloadDataAsJson the preload data as serialized JSON
     * @return the bpm contains in the preload data, a negative value if error
     */
    public static float extractBpm(String preloadDataAsJson) {
        // -1 is returned for null input, unparseable JSON, or a missing analysis object or bpm
        // key; bpm is overwritten only after getDouble succeeds.
        float bpm = -1;

        if (preloadDataAsJson == null) {
            return bpm;
        }

        try {
            JSONObject jsonObject = new JSONObject(preloadDataAsJson);
            JSONObject preloadAnalyseDataJSON = jsonObject.getJSONObject(KEY_PRELOAD_ANALYSE_DATA);
            bpm = (float) preloadAnalyseDataJSON.getDouble(KEY_BPM);
        } catch (JSONException exception) {
            Log.e(TAG, "ExtractBpm: error while parsing", exception);
        }

        return bpm;
    }

    /**
     * Get SoundSystemPreloadData by his JSON serialized instance.
     *
     * @param preloadDataAsJson the preload data as serialized JSON
     * @return SoundSystemPreloadData instance.
     */
    public static SoundSystemPreloadData toSoundSystemPreloadData(String preloadDataAsJson) {
        SoundSystemPreloadData preloadData = null;

        // Null, empty text and the exact string "{}" count as no data and return null without
        // logging; anything else goes to the parser.
        if ((preloadDataAsJson == null) || preloadDataAsJson.equals("{}") ||
            preloadDataAsJson.equals("") || preloadDataAsJson.isEmpty()) {
            return null;
        }

        SoundSystemPreloadAnalyseData preloadAnalyseData = new SoundSystemPreloadAnalyseData();

        // Keys read with get methods are required. If any is missing or has the wrong type, the
        // JSONException skips the rest, preloadData stays null and null is returned. musicKey and
        // loudness are optional.
        try {
            JSONObject jsonObject = new JSONObject(preloadDataAsJson);
            JSONObject preloadAnalyseDataJSON = jsonObject.getJSONObject(KEY_PRELOAD_ANALYSE_DATA);

            //In JSON: beatList
            JSONArray beatListJSON = preloadAnalyseDataJSON.getJSONArray("beatListArray");
            // A bad element inside the array does not fail the parse; it leaves zeros from that
            // index on.
            float[] beatList = floatArrayFromJSONArray(beatListJSON);
            preloadAnalyseData.setBeatList(beatList);

            //In JSON: beatListLength
            int beatListLength = preloadAnalyseDataJSON.getInt("beatListLength");
            // The stored length is used as written and is not checked against beatList.length.
            preloadAnalyseData.setBeatListLength(beatListLength);

            //In JSON: bpm
            float bpm = (float)preloadAnalyseDataJSON.getDouble(KEY_BPM);
            preloadAnalyseData.setBpm(bpm);

            // In JSON: key
            int key = preloadAnalyseDataJSON.optInt(KEY_MUSICKEY);
            // optInt gives 0 when musicKey is absent or not numeric, so JSON without the key still
            // parses, with key 0.
            preloadAnalyseData.setKey(key);

            //In JSON: xCorr
            JSONArray xCorrJSON = preloadAnalyseDataJSON.getJSONArray("xCorr");
            float[] xCorr = floatArrayFromJSONArray(xCorrJSON);
            preloadAnalyseData.setXcorr(xCorr);

            //In JSON: xCorrLength
            int xCorrLength = preloadAnalyseDataJSON.getInt("xCorrLength");
            preloadAnalyseData.setXcorrLength(xCorrLength);

            //In JSON: beatSequenceOffset
            int beatSequenceOffset = preloadAnalyseDataJSON.getInt("beatSequenceOffset");
            preloadAnalyseData.setBeatSequenceOffset(beatSequenceOffset);

            //In JSON: version
            int version = preloadAnalyseDataJSON.getInt("version");
            preloadAnalyseData.setVersion(version);

            // In JSON: loudness
            if (preloadAnalyseDataJSON.has("loudness")) {
                float loudness = (float) preloadAnalyseDataJSON.getDouble("loudness");
                preloadAnalyseData.setLoudness(loudness);
            }

            // Cue points sit at the top level next to the analysis object, not inside it.
            double[] cuePoints = doubleArrayFromJSONArray(jsonObject.getJSONArray(KEY_CUE_POINTS_ARRAY));

            // The result is created only after every required key has been read, so a failure
            // never yields a half-filled instance.
            preloadData = new SoundSystemPreloadData();
            preloadData.setCuePoints(cuePoints);
            preloadData.setPreloadAnalyseData(preloadAnalyseData);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return preloadData;
    }

    /**
     * Returns the given preload data serialized in JSON format, including cue points data
     */
    public static String getJSONPreloadData(SoundSystemPreloadData preloadData) {
        // A null preloadData throws NullPointerException here, outside the try.
        SoundSystemPreloadAnalyseData analyseData = preloadData.getPreloadAnalyseData();

        JSONObject jsonObject = null;

        // Exception is caught, not only JSONException, because toJSONArray declares Exception and
        // a null beatList or xcorr raises NullPointerException. A NaN or infinite bpm or loudness
        // also makes put throw.
        try {
            JSONObject preloadAnalyseDataJSON = new JSONObject();
            //beatListArray
            JSONArray beatListJSON = toJSONArray(analyseData.getBeatList());
            preloadAnalyseDataJSON.put("beatListArray", beatListJSON);
            //beatListLength
            preloadAnalyseDataJSON.put("beatListLength",
                                       analyseData.getBeatListLength());
            //bpm
            preloadAnalyseDataJSON.put(KEY_BPM, analyseData.getBpm());
            // musicKey
            preloadAnalyseDataJSON.put(KEY_MUSICKEY, analyseData.getKey());
            //xCorr
            JSONArray xCorrJSON = toJSONArray(analyseData.getXcorr());
            preloadAnalyseDataJSON.put("xCorr", xCorrJSON);
            //xCorrLength
            preloadAnalyseDataJSON.put("xCorrLength", analyseData.getXcorrLength());
            //beatSequenceOffset
            preloadAnalyseDataJSON.put("beatSequenceOffset",
                                       analyseData.getBeatSequenceOffset());
            //version
            preloadAnalyseDataJSON.put("version", analyseData.getVersion());
            // loudness
            preloadAnalyseDataJSON.put("loudness", analyseData.getLoudness());

            // The outer object is created only after the analysis object is complete, so an
            // earlier failure returns null. A failure on the cue array, after this point, returns
            // "{}", which toSoundSystemPreloadData treats as no data.
            jsonObject = new JSONObject();
            jsonObject.put(KEY_CUE_POINTS_ARRAY, toJSONArray(preloadData.getCuePoints()));
            jsonObject.put(KEY_PRELOAD_ANALYSE_DATA, preloadAnalyseDataJSON);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return (jsonObject != null) ? jsonObject.toString() : null;
    }

    /**
     * Update preload data (in JSON format) cue points data
     */
    public static String updatePreloadDataCues(String preloadDataJSON, double[] cuePoints) {
        JSONObject jsonObject = null;

        // Only cuePointsArray is replaced and every other key is kept. If parsing fails the result
        // is null. If parsing succeeds but cuePoints is null, the exception comes after jsonObject
        // is set, so the input comes back re-serialized with its old cues.
        try {
            jsonObject = new JSONObject(preloadDataJSON);
            jsonObject.put(KEY_CUE_POINTS_ARRAY, toJSONArray(cuePoints));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (jsonObject != null) ? jsonObject.toString() : null;
    }
}
