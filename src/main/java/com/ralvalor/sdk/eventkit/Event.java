/*
 * Immutable analytics event holding typed string, boolean and long fields, with JSON conversion in
 * both directions. Builders and parsed JSON both reach the private constructor. It copies the
 * three maps and then checks that each required key appears in one of them, so an incomplete event
 * throws IllegalStateException. parseList turns a JSON array of objects into events. toJson writes
 * each event as one flat object, and listToJson joins several into an array.
 */
package com.ralvalor.sdk.eventkit;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private final Map<String, String> stringValues;
    private final Map<String, Boolean> booleanValues;
    private final Map<String, Long> longValues;
    /**
     * Keys every event must carry, in any of the three maps; validate checks them on each
     * construction.
     */
    private static final Set<String> requiredKeys = createRequiredKeys();

    /**
     * Sorts each value by its runtime type, and Integer is widened to Long, so a parsed 5 lands in
     * longValues as 5L. Values of any other type, such as doubles or nested objects, go into no
     * map, so a required key holding one fails validate.
     */
    private static Event fromMap(Map<String, Object> map) {
        Map<String, String> stringValues = new HashMap<>();
        Map<String, Boolean> booleanValues = new HashMap<>();
        Map<String, Long> longValues = new HashMap<>();

        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                stringValues.put(key, (String) value);
            } else if (value instanceof Boolean) {
                booleanValues.put(key, (Boolean) value);
            } else if (value instanceof Long) {
                longValues.put(key, (Long) value);
            } else if (value instanceof Integer) {
                longValues.put(key, ((Integer) value).longValue());
            }
        }
        return new Event(stringValues, booleanValues, longValues);
    }

    private static Set<String> createRequiredKeys() {
        Set<String> strings = new HashSet<>();
        strings.add("installation_id");
        strings.add("event_type");
        strings.add("value");
        strings.add("local_ts_millis");
        strings.add("online");
        strings.add("vendor_id");
        strings.add("apps_flyer_id");
        return strings;
    }

    private static void validate(Event event) {
        // A key counts as present if any map holds it, so "online" passes whether it was stored as
        // a boolean or a string.
        for (String key : requiredKeys) {
            boolean isContainsKey = event.stringValues.containsKey(key)
                || event.booleanValues.containsKey(key)
                || event.longValues.containsKey(key);
            if (!isContainsKey) {
                throw new IllegalStateException("Required key missing: " + key);
            }
        }
    }

    private static Event fromJson(JSONObject jsonObject) throws JSONException {
        // JsonUtils.toMap yields plain objects; fromMap then does the split by type.
        return fromMap(JsonUtils.toMap(jsonObject));
    }

    /**
     * Throws JSONException if the text is not an array or an element is not an object; a missing
     * required key surfaces as IllegalStateException instead.
     */
    static List<Event> parseList(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        int size = jsonArray.length();
        List<Event> list = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            list.add(fromJson(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Writes strings, then booleans, then longs into one object, so if a key sits in two maps the
     * later put wins; a long replaces a string of the same name.
     */
    static String toJson(Event event) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : event.stringValues.keySet()) {
            String value = event.stringValues.get(key);
            json.put(key, value);
        }

        for (String key : event.booleanValues.keySet()) {
            Boolean value = event.booleanValues.get(key);
            json.put(key, value);
        }

        for (String key : event.longValues.keySet()) {
            Long value = event.longValues.get(key);
            json.put(key, value);
        }
        return json.toString();
    }

    /**
     * Joins each event's JSON inside brackets, adding a comma only while i < size - 1. Two events
     * give "[{...},{...}]", and an empty list gives "[]".
     */
    static String listToJson(@NonNull List<Event> eventList) throws JSONException {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        int size = eventList.size();
        for (int i = 0; i < size; ++i) {
            Event event = eventList.get(i);
            builder.append(Event.toJson(event));
            if (i < size - 1) {
                builder.append(',');
            }
        }
        builder.append(']');
        return builder.toString();
    }

    private Event(
        Map<String, String> stringValues,
        Map<String, Boolean> booleanValues,
        Map<String, Long> longValues
    ) {
        // Copying keeps the event independent of later puts on the builder that made it, so a
        // builder can be reused after build.
        this.stringValues = new HashMap<>(stringValues);
        this.booleanValues = new HashMap<>(booleanValues);
        this.longValues = new HashMap<>(longValues);
        // Runs after the copies, so it checks exactly the state the event keeps.
        validate(this);
    }

    /**
     * Collects typed fields; build throws IllegalStateException unless every required key was put
     * in some map.
     */
    public static class Builder {
        private final Map<String, String> stringValues = new HashMap<>();
        private final Map<String, Boolean> booleanValues = new HashMap<>();
        private final Map<String, Long> longValues = new HashMap<>();

        public Event build() {
            return new Event(stringValues, booleanValues, longValues);
        }

        public Builder putLong(String key, long value) {
            longValues.put(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            stringValues.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            booleanValues.put(key, value);
            return this;
        }
    }
}
