/*
 * Channel adapter for the platform SDK. The constructor registers it with FN4399HzApplication.
 * init maps the configured screen orientation to a portrait flag and subscribes to ProviderCenter
 * so that update runs on store changes. When the player has already agreed on FNPolicyActivity, it
 * turns off the SDK's own agreement prompt, then starts OperateCenter and reports the result to
 * the listener. getUserState and getNickName read the current user model on each call.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkPreference;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.util.SharePrefUtils;
import com.lanvelor.fnsdk.platform.helpers.KefuHelper;

import java.util.Observable;
import java.util.Observer;

/** The channel adapter: starts the platform SDK from FNConfig4399Hezi and reads its current user. */
public class FNAdapter4399Hezi extends SsjjFNAdapter implements Observer {

    public FNAdapter4399Hezi() {
        // A static field, so each new adapter replaces the previous one there.
        FN4399HzApplication.mAdapter = this;
    }

    /** Reports code 0 once the SDK init has finished, with isLogin "true" or "false". */
    @Override
    public void init(final Activity activity, final SsjjFNListener listener) {
        int o = FNConfig4399Hezi.orientation;
        // Only the four portrait constants count; for example, SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // or SCREEN_ORIENTATION_UNSPECIFIED make portrait false.
        boolean portrait = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        // Registered before the SDK starts, so store changes made while it starts already reach
        // update.
        ProviderCenter.getInstance().addObserver(this);
        // The player's consent on the policy page is the SDK's agreement.
        if (SharePrefUtils.getBooleanParam(activity, "fn_sp_permission", "fn_has_show_per_dialog", false)) {
            AlContext.init(activity); // the SDK's preferences need its context before init gives it
            // The file and key match what FNPolicyActivity writes on agree. A player who has not
            // agreed reads false, and the SDK preference is left untouched.
            SdkPreference.set("key_need_agree", false);
        }
        OperateCenter.getInstance().init(activity, new OperateConfig(FNConfig4399Hezi.gameKey, FNConfig4399Hezi.debugEnabled,
                portrait, FNConfig4399Hezi.compatNotch, FNConfig4399Hezi.popLogoStyle), (isLogin, user) -> {
            SsjjFNParams params = new SsjjFNParams();
            // isLogin arrives as a boolean and is stored as "true" or "false"; the user argument
            // is not passed on.
            params.put("isLogin", String.valueOf(isLogin));
            listener.onCallback(0, "init finished", params);
        });
    }

    public String getUserState() {
        return ProviderCenter.getInstance().getUserModel().state;
    }

    public String getNickName() {
        return ProviderCenter.getInstance().getUserModel().nick;
    }

    /** Customer service follows the signed-in user. */
    @Override
    public void update(Observable store, Object arg) {
        // Any store change, not only a sign-in, refreshes KefuHelper, and nick fills both the
        // username and the nickname.
        UserModel user = ProviderCenter.getInstance().getUserModel();
        KefuHelper.setUid(user.uid);
        KefuHelper.setUsername(user.nick);
        KefuHelper.setNickName(user.nick);
    }
}
