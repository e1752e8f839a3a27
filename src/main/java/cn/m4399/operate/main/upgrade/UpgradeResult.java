/*
 * Carries the upgrade server's offer, filled by parse once isSuccess has accepted the reply, and
 * decides through shouldPrompt whether it beats the installed build.
 */
package cn.m4399.operate.main.upgrade;

import cn.m4399.operate.support.App;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/** A newer build of the game, as the upgrade server offers it. */
public class UpgradeResult implements ResponseModel {
    long versionCode;
    String versionName, message, url;

    public boolean shouldPrompt() {
        // Strictly greater only: e.g. offered 12 against installed 12 gives false, 13 gives true;
        // an absent version_code parses as 0.
        return versionCode > App.versionCode();
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        return new JSONLint().same(200, "code").notEmpty("result").on(data);
    }

    @Override
    public void parse(JSONObject data) {
        // parse reads result directly, relying on isSuccess having accepted the reply first.
        JSONObject r = data.optJSONObject("result");
        versionCode = r.optLong("version_code");
        versionName = r.optString("version_name");
        message = r.optString("message");
        url = r.optString("url");
    }
}
