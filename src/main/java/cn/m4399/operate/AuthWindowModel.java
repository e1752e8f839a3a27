/*
 * Reads the real-name window's settings from one JSON object into public fields that a window
 * reads directly. Every field except protocol stays null until parse runs, and json itself must
 * not be null. Nested objects go through Account and TextLink, which both turn a missing object
 * into empty values, so after parse none of those fields is null. protocol alone is created with
 * the model and changed in place.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** Real-name window config (label sdk_smrz_window_v2); the keys are the field names. */
public class AuthWindowModel {
    public String title, warnTip, nameLabel, identifyLabel, nameHint, identifyHint, tip;
    public int warnIconType;
    public float dimAmount;
    public Account flowAccount, standaloneAccount;
    public Protocol protocol = new Protocol();
    public TextLink foreign, link, close, commit, destroy;

    public static class Account {
        public boolean visible;
        public String text;

        /**
         * A missing object is replaced by an empty one, so visible ends false and text empty.
         */
        Account(JSONObject j) {
            j = j == null ? new JSONObject() : j;
            visible = j.optBoolean("visible");
            text = j.optString("text");
        }
    }

    public static class Protocol {
        public String text;
        public boolean checked;
    }

    public void parse(JSONObject json) {
        title = json.optString("title");
        warnTip = json.optString("warnTip");
        nameLabel = json.optString("nameLabel");
        identifyLabel = json.optString("identifyLabel");
        nameHint = json.optString("nameHint");
        identifyHint = json.optString("identifyHint");
        tip = json.optString("tip");
        warnIconType = json.optInt("warnIconType");
        // Falls back to 0.6 when the key is absent or not a number; the double is narrowed to
        // float.
        dimAmount = (float) json.optDouble("dimAmount", 0.6);
        flowAccount = new Account(json.optJSONObject("flowAccount"));
        standaloneAccount = new Account(json.optJSONObject("standaloneAccount"));
        JSONObject p = json.optJSONObject("protocol");
        // Without a protocol object the earlier text and checked values remain, so a repeated
        // parse does not clear them.
        if (p != null) {
            protocol.text = p.optString("text");
            protocol.checked = p.optBoolean("checked");
        }
        foreign = new TextLink().parse(json.optJSONObject("foreign"));
        link = new TextLink().parse(json.optJSONObject("link"));
        close = new TextLink().parse(json.optJSONObject("close"));
        commit = new TextLink().parse(json.optJSONObject("commit"));
        destroy = new TextLink().parse(json.optJSONObject("destroy"));
    }
}
