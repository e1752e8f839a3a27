/*
 * Profile from JSON, or a partial profile of the signed-in user built from the UserModel.
 */
package cn.m4399.operate.api;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONObject;

/** A platform user's profile: uid, avatar URL and nickname. */
public class PtUser {
    public String ptUid, sFace, nick;

    PtUser(JSONObject o) {
        ptUid = o.optString("ptUid");
        sFace = o.optString("sFace");
        nick = o.optString("nick");
    }

    /** The signed-in user, or null. */
    static PtUser current() {
        UserModel u = ProviderCenter.getInstance().getUserModel();
        // Starting from an empty object leaves every field at optString's default. uid and nick
        // are then copied in, and sFace stays at the default.
        PtUser user = new PtUser(new JSONObject());
        user.ptUid = u.uid;
        user.nick = u.nick;
        // The profile is built before the validity check and discarded if the user is invalid.
        return u.isValid() ? user : null;
    }
}
