/*
 * Copies title, content and tip from JSON, each empty when its key is absent, and returns itself
 * so creation and parse chain.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class AntiDestroyModel {
    public String title, content, tip;

    public AntiDestroyModel parse(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        tip = json.optString("tip");
        return this;
    }
}
