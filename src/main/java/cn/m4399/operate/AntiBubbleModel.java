/*
 * Fills a bubble model from one JSON object, a field per key; missing keys give empty text or
 * zero, and parse returns the same instance so it chains.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class AntiBubbleModel {
    public String content;
    public TextLink link;
    /** Seconds. */
    public int duration;
    public int anchorY;

    public AntiBubbleModel parse(JSONObject json) {
        content = json.optString("content");
        link = new TextLink().parse(json.optJSONObject("link"));
        duration = json.optInt("duration");
        anchorY = json.optInt("anchorY");
        return this;
    }
}
