/*
 * String-keyed parameter bag passed between the game and the SDK. The LinkedHashMap keeps
 * insertion order, so the JSON text lists keys in the order they were put.
 */
package com.lanvelor.fnsdk.core;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SsjjFNParams {

    private final Map<String, Object> map = new LinkedHashMap<>();

    public String get(String key) {
        // Any stored object comes back through String.valueOf, so putObj("n", 3) reads as "3". A
        // missing key gives null rather than the text "null".
        Object v = map.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public String get(String key, String def) {
        String v = get(key);
        return v == null ? def : v;
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    public void putObj(String key, Object value) {
        map.put(key, value);
    }

    public JSONObject toJsonObject() {
        return new JSONObject(map);
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
