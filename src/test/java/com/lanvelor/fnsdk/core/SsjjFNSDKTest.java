/*
 * Covers the SDK's public routing. Start.launch brings up the game with the permission dialog
 * already marked as shown. One test checks which api names isSurportFunc accepts and how invoke
 * treats unknown names and names in a different case; another drives the showWebView dialog with
 * back-key presses. Results come back either through the per-call callback or through
 * FNEventManager listeners keyed by event name.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Start;
import testsupport.AppRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SsjjFNSDKTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;

    @Before
    public void startGame() throws Exception {
        // Marked before launch, so start-up does not stop at the permission dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("fn_sp_permission", Context.MODE_PRIVATE)
                .edit().putBoolean("fn_has_show_per_dialog", true).commit();
        game = Start.launch(Start.launcherIntent());
    }

    @Test
    public void listedApisAreRoutedAndUnknownNamesDoNothing() {
        String[] listed = {"getUserNickName", "4399hz_showGameForum", "4399hz_startGameBox", "4399hz_showGameCommentArea",
                "4399hz_bindPhone", "4399hz_bindPhone_new", "4399hz_getUserState", "4399hz_checkBindPhoneState",
                "4399hz_checkBindPhoneState_new", "4399hz_reportViolation", "4399hz_getNickName", "4399hz_startWechat",
                "4399hz_startWeibo", "4399hz_share", "4399hz_comment", "4399hz_perform", "4399hz_openFeedback",
                "4399hz_checkIsNewFeedback", "4399hz_upgradeInGameBox", "4399hz_initRole", "4399hz_getAchievementList",
                "4399hz_updateAchievement", "4399hz_getAchievement", "4399hz_getGameChart", "4399hz_getChartByRange",
                "4399hz_getChartAroundRole", "4399hz_updateByRole", "4399hz_getGameChartPtUser",
                "4399hz_getFriendshipPtUser", "4399hz_getFriendshipList", "4399hz_follow", "4399hz_unfollow",
                "4399hz_search", "4399hz_invite", "4399hz_getAllDlcInfo", "4399hz_queryDlc", "4399hz_purchaseDlc",
                "4399hz_testDlcPurchaseEvent"};
        // Every listed name must be supported, and a name that is not listed must not be.
        for (String api : listed) {
            assertTrue(api, SsjjFNSDK.getInstance().isSurportFunc(api));
        }
        assertFalse(SsjjFNSDK.getInstance().isSurportFunc("4399hz_noSuchApi"));

        List<String> heard = new ArrayList<>();
        // The test DLC purchase reports its data through the onDlcPurchaseSuccess listener,
        // separately from the call's own callback.
        FNEventManager.getInstance().addListener("onDlcPurchaseSuccess", (c, name, p) -> heard.add(p.get("eventData")));
        // An unknown name calls nothing, so heard gets only the two entries from the upper-case
        // call: first the listener's eventData, then the callback's code 0. This shows api names
        // are matched regardless of case.
        SsjjFNSDK.getInstance().invoke(game, "4399hz_noSuchApi", new SsjjFNParams(), (c, m, p) -> heard.add("called"));
        SsjjFNSDK.getInstance().invoke(game, "4399HZ_TESTDLCPURCHASEEVENT", new SsjjFNParams(), (c, m, p) -> heard.add("code " + c));
        AppRule.waitFor(() -> heard.size() >= 2);
        assertEquals("{\"price\":\"1\",\"goodsName\":\"测试DLC商品\"}", heard.get(0));
        assertEquals("code 0", heard.get(1));
    }

    @Test
    public void showWebViewGoesBackThenCloses() {
        FNParam param = new FNParam();
        param.put("webUrl", "https://api.operate.example/a");
        // With both back flags on, back first steps back through the WebView's history while there
        // is any, then closes the dialog.
        param.put("needBackPressedBack", "true");
        param.put("needBackPressedClose", "true");
        FNSDK.invoke("showWebView", param, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Two history entries give exactly one step back before the close.
        shadowOf(web).pushEntryToHistory("https://api.operate.example/a");
        shadowOf(web).pushEntryToHistory("https://api.operate.example/b");
        back(dialog);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        back(dialog);
        assertFalse(dialog.isShowing());
    }

    /**
     * Sends a full press, down then up, because a dialog acts on the back key's release.
     */
    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
