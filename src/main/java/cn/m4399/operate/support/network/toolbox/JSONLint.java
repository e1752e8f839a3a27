/*
 * Builds a list of checks on a JSON object by chaining same and notEmpty; on runs them in order
 * and stops at the first that fails.
 */
package cn.m4399.operate.support.network.toolbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Collects rules on a JSON body; on(data) holds when data is present and every rule holds. */
public class JSONLint {
    private interface Rule {
        boolean holds(JSONObject data);
    }

    private final List<Rule> rules = new ArrayList<>();

    /** The value at key, compared as text (200 and "200" both match). */
    public JSONLint same(Object expected, String key) {
        // A missing key reads as null, whose text is "null".
        rules.add(d -> String.valueOf(expected).equals(String.valueOf(d.opt(key))));
        return this;
    }

    /** Present, not null, and a non-empty string, object or array. */
    public JSONLint notEmpty(String key) {
        rules.add(d -> {
            Object v = d.opt(key);
            if (v == null || v == JSONObject.NULL) {
                return false;
            }
            if (v instanceof JSONObject) {
                return ((JSONObject) v).length() > 0;
            }
            if (v instanceof JSONArray) {
                return ((JSONArray) v).length() > 0;
            }
            // Numbers and booleans pass, since their text is never empty; 0 and false count as
            // present.
            return !v.toString().isEmpty();
        });
        return this;
    }

    public boolean on(JSONObject data) {
        // A body that was not JSON fails every lint, even one with no rules.
        if (data == null) {
            return false;
        }
        for (Rule r : rules) {
            if (!r.holds(data)) {
                return false;
            }
        }
        return true;
    }
}
