/*
 * Holds a url and its display text read from JSON; parse returns the same instance so it chains
 * after construction.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class TextLink {
    public String url;
    public String text;

    /** Reads "url" and "text"; a null object leaves both empty. */
    public TextLink parse(JSONObject json) {
        JSONObject j = json == null ? new JSONObject() : json;
        url = j.optString("url");
        text = j.optString("text");
        return this;
    }
}
