/*
 * Fills title, content and account from JSON, each empty when its key is missing; json itself must
 * not be null.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** The type-4 window config: a notice in place of the real-name form. */
public class SecondaryWindowModel {
    public String title, content, account;

    public void parse(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        account = json.optString("account");
    }
}
