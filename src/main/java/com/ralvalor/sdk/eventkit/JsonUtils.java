package com.ralvalor.sdk.eventkit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the event kit.
 */
final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Copies the top-level entries of a JSON object into a map, values as org.json returns them.
     */
    static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.get(key));
        }
        return map;
    }
}
