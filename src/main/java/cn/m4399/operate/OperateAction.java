/*
 * Static helpers that start other apps through view intents and report through OpeResultListener:
 * 0 when the intent started, 1 when it did not. support only reads the SDK's switch config and
 * starts nothing. box is the shared path to the game-box app: it pins the intent to that app's
 * package and adds the game key from the config held by OperateCenter, so it needs init to have
 * stored a config.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.App;

/** Actions in other apps: the social apps, and the game-box app's pages and feature actions. */
public class OperateAction {

    /** Opens WeChat with the group name on the clipboard, to paste into its search; 1 when no app takes it. */
    public static void startWechat(Activity activity, String groupName, OpeResultListener listener) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("groupName", groupName));
        result(ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"))), listener);
    }

    /** Opens the Weibo account page of weiboUid; 1 when no app takes it. */
    public static void startWeibo(Activity activity, String weiboUid, OpeResultListener listener) {
        // The uid is encoded, so characters such as & or spaces cannot break the query.
        result(ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + Uri.encode(weiboUid)))), listener);
    }

    /** 0 when key is a feature switched on in the SDK config (func-switch), 1 otherwise. */
    public static void support(String key, OpeResultListener listener) {
        // Only an integer 1 counts as on; a missing key reads as 0 and so as unsupported.
        boolean on = ProviderCenter.getInstance().getConfigModel().switches.optInt(key) == 1;
        listener.onResult(on ? 0 : 1, on ? "supported" : "unsupported: " + key);
    }

    /** Runs the feature's action in the game-box app. */
    public static void perform(String key) {
        // The key is encoded as a single path segment, so a slash in it cannot change the page.
        box("perform/" + Uri.encode(key));
    }

    private static void result(boolean started, OpeResultListener listener) {
        listener.onResult(started ? 0 : 1, started ? "started" : "app not installed");
    }

    /** Starts the game-box app on one of its pages for this game (nothing happens when it is not installed). */
    static void box(String page) {
        // setPackage keeps the intent from reaching any other app that handles the same scheme.
        ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse("gamebox://" + page + "?gameKey="
                + Uri.encode(OperateCenter.getInstance().getConfig().getGameKey()))).setPackage(App.GAME_BOX_PACKAGE));
    }
}
