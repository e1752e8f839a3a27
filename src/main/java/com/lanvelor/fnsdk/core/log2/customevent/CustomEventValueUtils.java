/*
 * Builds custom-event values as JSON text by hand: each element is a quoted key-value pair, and
 * getEventValue wraps the joined elements in braces. For example,
 * getEventValue(getElementValue("a", "1")) gives {"a":"1"}.
 */
package com.lanvelor.fnsdk.core.log2.customevent;

import org.json.JSONObject;

public class CustomEventValueUtils {

    /** One JSON member, "key":"value". */
    public static String getElementValue(String key, String value) {
        return JSONObject.quote(key) + ":" + JSONObject.quote(value);
    }

    /** The elements joined into one JSON object text. */
    public static String getEventValue(String... elements) {
        return "{" + String.join(",", elements) + "}";
    }
}
