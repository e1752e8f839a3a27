package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.App;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ConfigApi;
import testsupport.AppRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformActionsTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;

    @Before
    public void signIn() {
        game = FNAdapter4399HeziTest.game();
        FNAdapter4399HeziTest.startAndSignIn(game, "dave");
    }

    /** Invokes the api as the game does; returns {code, msg, params}. */
    public static Object[] call(Activity game, String api, String... kv) {
        SsjjFNParams params = new SsjjFNParams();
        // kv alternates key and value, so {"a","1","b","2"} puts a=1 and b=2.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        Object[] got = new Object[3];
        SsjjFNSDK.getInstance().invoke(game, api, params, (code, msg, p) -> {
            got[1] = msg;
            got[2] = p;
            // code is stored last because the wait polls got[0]. When the wait ends, msg and
            // params are already set.
            got[0] = code;
        });
        AppRule.waitFor(() -> got[0] != null);
        return got;
    }

    private Intent boxPage(String api) {
        // The api must answer 0 before the started intent is read.
        assertEquals(0, call(game, api)[0]);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(App.GAME_BOX_PACKAGE, intent.getPackage());
        assertEquals(OperateCenter.getInstance().getConfig().getGameKey(), intent.getData().getQueryParameter("gameKey"));
        return intent;
    }

    /** Lets an app on the phone take the intent; everything else finds no app. */
    private static void installAppFor(Intent intent) {
        // With checkActivities(true), starting an intent that nothing resolves throws, so only
        // intents registered here reach an app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "social.app";
        app.activityInfo.name = "social.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void startGameBox() {
        // The part of the data string before '?' names the page, and the game key rides in the
        // query.
        assertEquals("gamebox://game", boxPage("4399hz_startGameBox").getDataString().split("\\?")[0]);
    }

    @Test
    public void showGameForum() {
        assertEquals("gamebox://forum", boxPage("4399hz_showGameForum").getDataString().split("\\?")[0]);
    }

    @Test
    public void showGameCommentArea() {
        assertEquals("gamebox://comments", boxPage("4399hz_showGameCommentArea").getDataString().split("\\?")[0]);
    }

    @Test
    public void comment() {
        assertEquals("gamebox://comment", boxPage("4399hz_comment").getDataString().split("\\?")[0]);
    }

    @Test
    public void shareOpensTheShareSheet() {
        assertEquals(0, call(game, "4399hz_share")[0]);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its text must end with the
        // game key path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/game/" + OperateCenter.getInstance().getConfig().getGameKey()));
    }

    @Test
    public void reportViolationOpensTheReportWindowInApp() {
        // Content with non-ASCII text and '&' must survive encoding, so parsing the url gives back
        // the same text. The absent contact comes back as an empty parameter.
        assertEquals(0, call(game, "4399hz_reportViolation", "g_uid", "42", "g_content", "骂人 & 刷屏")[0]);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra("url"));
        assertEquals("42", url.getQueryParameter("g_uid"));
        assertEquals("骂人 & 刷屏", url.getQueryParameter("g_content"));
        assertEquals("", url.getQueryParameter("contact"));
    }

    @Test
    public void upgradeInGameBoxPassesTheUpgradeServersCode() throws Exception {
        // With no upgrade configured the code is "10501". With ConfigApi.latest set, the call
        // answers 0 with "200".
        assertEquals("10501", ((SsjjFNParams) call(game, "4399hz_upgradeInGameBox")[2]).get("resultCode"));
        ConfigApi.latest = new JSONObject().put("version_code", 99).put("version_name", "2.0").put("url", "https://a.example/g.apk");
        try {
            Object[] got = call(game, "4399hz_upgradeInGameBox");
            assertEquals(0, got[0]);
            assertEquals("200", ((SsjjFNParams) got[2]).get("resultCode"));
        } finally {
            ConfigApi.latest = null;
        }
    }

    @Test
    public void startWechatOpensWechatWithTheGroupNameOnTheClipboard() {
        // WeChat's intent is made resolvable before the call. The group name must then be on the
        // clipboard.
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")));
        assertEquals(0, call(game, "4399hz_startWechat", "groupName", "玩家一群")[0]);
        assertEquals("weixin://", shadowOf(game).getNextStartedActivity().getDataString());
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("玩家一群", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void startWeiboOpensTheAccountPageAndFailsWithoutTheApp() {
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=123")));
        assertEquals(0, call(game, "4399hz_startWeibo", "weiboUid", "123")[0]);
        assertEquals("sinaweibo://userinfo?uid=123", shadowOf(game).getNextStartedActivity().getDataString());
        // uid 456 builds a different intent that nothing resolves, so the call answers 1 and no
        // activity is started.
        assertEquals(1, call(game, "4399hz_startWeibo", "weiboUid", "456")[0]); // no app takes it
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void performRunsASwitchedOnFeatureInTheBox() {
        assertEquals(0, call(game, "4399hz_perform", "key", "fab")[0]);
        assertEquals("gamebox://perform/fab", shadowOf(game).getNextStartedActivity().getDataString().split("\\?")[0]);
        // A key that is not switched on answers 1 and starts nothing.
        assertEquals(1, call(game, "4399hz_perform", "key", "no_such_feature")[0]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
