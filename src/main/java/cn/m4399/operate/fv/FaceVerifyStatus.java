/*
 * Holds one face-verify status page: the constructor sets type and title, and parse overlays
 * whatever the server JSON carries, handing each of the four link objects its own sub-object.
 */
package cn.m4399.operate.fv;

import org.json.JSONObject;

import cn.m4399.operate.TextLink;

/** A face-verify status page: the Key's type and title, overridden by the server texts. */
public class FaceVerifyStatus {
    public int type;
    public String title, message;
    public TextLink account = new TextLink(), doubt = new TextLink(),
            negativeButton = new TextLink(), positiveButton = new TextLink();
    public Hint hint = new Hint();

    public static class Hint {
        public String detail;
    }

    public FaceVerifyStatus(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public void parse(JSONObject json) {
        // Only title keeps its earlier value when its key is absent; message and the hint detail
        // become the empty string.
        title = json.optString("title", title);
        message = json.optString("message");
        hint.detail = json.optString("hint");
        account.parse(json.optJSONObject("account"));
        doubt.parse(json.optJSONObject("doubt"));
        negativeButton.parse(json.optJSONObject("negativeButton"));
        positiveButton.parse(json.optJSONObject("positiveButton"));
    }
}
