/*
 * Maps the sign-in reply's result object onto public string fields, after isSuccess has accepted
 * the reply, and judges validity by uid and access token alone.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.User;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/** The signed-in user as the sign-in service returns it; "state" is the session token requests carry. */
public class UserModel implements ResponseModel {
    /**
     * Every field starts as the empty string, so an unparsed model holds no nulls and isValid is
     * false.
     */
    public String uid = "";
    public String nick = "";
    public String accessToken = "";
    public String state = "";
    public String vipInfo = "";
    public String server = "";

    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accessToken);
    }

    public User toUser() {
        return new User();
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        return new JSONLint().same(200, "code").notEmpty("result").on(data);
    }

    @Override
    public void parse(JSONObject data) {
        JSONObject r = data.optJSONObject("result");
        // Absent keys become the empty string, the same as the defaults.
        uid = r.optString("uid");
        nick = r.optString("nick");
        accessToken = r.optString("access_token");
        state = r.optString("state");
        vipInfo = r.optString("vip_info");
        server = r.optString("server");
    }
}
