/*
 * Reads and writes core settings in one private SharedPreferences file: several boolean switches
 * and a search order stored as a JSON array of integers. Every method looks the file up by the
 * same name, so all of them share one set of values. Each setter commits with apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.renvoza.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvoza.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferenceHelper {

    /**
     * Preferences name
     */
    private static final String PREFS_CORE = "com.renvoza.core.utils.SharedPreferenceHelper.core";

    /**
     * Key name
     */
    private static final String SP_ADD_TO_QUEUE_POPUP = "SharedPreferenceHelper.SP_ADD_TO_QUEUE_POPUP";
    private static final String SP_SAVE_SEARCH_ORDER = "SharedPreferenceHelper.SP_SAVE_SEARCH_ORDER";
    private static final String SP_LOW_END_DEVICE_LONG_MUSIC = "SharedPreferencesCoreHelper.SP-LOW-END-DEVICE-LONG-MUSIC";

    private static String integersToJson(List<Integer> list) {
        // Serializes through JSONArray, so [2, 0, 1] becomes "[2,0,1]".
        return new JSONArray(list).toString();
    }

    private static SharedPreferences getPreferences(Context appContext) {
        return appContext.getSharedPreferences(PREFS_CORE, Context.MODE_PRIVATE);
    }

    /**
     * Getters
     */
    public static boolean isAddToQueuePopupEnabled(Context appContext) {
        // Defaults when a key is absent: add-to-queue popup true, flag one false, flag three true,
        // low-end long music true.
        return getPreferences(appContext).getBoolean(SP_ADD_TO_QUEUE_POPUP, true);
    }

    public static boolean isFlagOneEnabled(Context appContext) {
        // The flag keys come from string resources, so renaming those resources leaves previously
        // saved values unread.
        return getPreferences(appContext).getBoolean(appContext.getString(R.string.F2), false);
    }

    public static boolean isFlagTwoDisabled(Context appContext) {
        // Flag two is stored inverted: setFlagTwo(c, true) stores false, and this then returns
        // true. With nothing stored the read gives true, so this returns false.
        return !getPreferences(appContext).getBoolean(appContext.getString(R.string.G2), true);
    }

    public static boolean isFlagThreeEnabled(Context appContext) {
        return getPreferences(appContext).getBoolean(appContext.getString(R.string.H2), true);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isLowEndLongMusicEnabled(Context appContext) {
        return getPreferences(appContext).getBoolean(SP_LOW_END_DEVICE_LONG_MUSIC, true);
    }

    public static ArrayList<Integer> getSearchOrder(Context appContext) {
        String serializedList = getPreferences(appContext).getString(SP_SAVE_SEARCH_ORDER, null);
        return parseIntegerList(serializedList);
    }

    /**
     * Utils.
     */
    private static ArrayList<Integer> parseIntegerList(String serializedList) {
        // No saved order gives an empty list. Malformed JSON or any non-integer entry is logged
        // and also gives an empty list, never a partial one.
        if (serializedList == null) {
            return new ArrayList<>();
        }
        try {
            JSONArray jsonArray = new JSONArray(serializedList);
            ArrayList<Integer> ret = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                ret.add(jsonArray.getInt(i));
            }
            return ret;
        } catch (JSONException e) {
            Log.e("SPCoreHelper", "integersFromJson: error while parsing integers.", e);
            return new ArrayList<>();
        }
    }

    /**
     * Setters
     */
    public static void setAddToQueuePopup(Context appContext, boolean value) {
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putBoolean(SP_ADD_TO_QUEUE_POPUP, value);
        editor.apply();
    }

    public static void setFlagOne(Context appContext, boolean value) {
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putBoolean(appContext.getString(R.string.F2), value);
        editor.apply();
    }

    public static void setFlagTwo(Context appContext, boolean value) {
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putBoolean(appContext.getString(R.string.G2), !value);
        editor.apply();
    }

    public static void setFlagThree(Context appContext, boolean value) {
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putBoolean(appContext.getString(R.string.H2), value);
        editor.apply();
    }

    @SuppressWarnings("WeakerAccess")
    public static void disableLowEndLongMusic(Context appContext) {
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        // Only ever stores false, and the getter's default of true applies until this runs.
        editor.putBoolean(SP_LOW_END_DEVICE_LONG_MUSIC, false);
        editor.apply();
    }

    public static void setSearchOrder(Context appContext, ArrayList<Integer> list) {
        // Replaces any previous order entirely, and getSearchOrder reads it back through
        // parseIntegerList.
        String serializedList = integersToJson(list);
        if (serializedList == null) {
            throw new IllegalArgumentException("Could not convert the search order list into json");
        }
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putString(SP_SAVE_SEARCH_ORDER, serializedList);
        editor.apply();
    }

}
