/*
 * Checks the feedback apis for a signed-in player, whose uid signIn keeps before each test.
 * openFeedback sends a request recorded in KefuApi.last and loads the returned page in a WebView
 * inside a dialog. checkIsNewFeedback reports isNew "true" once a reply exists for the uid. A
 * secret key the server rejects gives code 1 with "code = 10003" in the message. An empty uid
 * gives code 1 with a message ending in "uid is empty!".
 */
package com.lanvelor.fnsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.platform.helpers.KefuHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.provider.ProviderCenter;
import standin.KefuApi;
import standin.StandInServer;
import testsupport.AppRule;

@RunWith(RobolectricTestRunner.class)
public class KefuFeedbackTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;
    private String uid;

    @Before
    public void signIn() {
        game = FNAdapter4399HeziTest.game();
        FNAdapter4399HeziTest.startAndSignIn(game, "alice");
        uid = ProviderCenter.getInstance().getUserModel().uid;
    }

    /**
     * Runs PlatformActionsTest.call against this test's game activity.
     */
    private Object[] call(String api, String... kv) {
        return PlatformActionsTest.call(game, api, kv);
    }

    @Test
    public void openFeedbackOpensTheSignedPageInAWebView() {
        // The logUrl contains '?' and '&', so it must travel as a single parameter.
        Object[] got = call("4399hz_openFeedback", "logUrl", "https://log.example/x?a=1&b=2");
        assertEquals(0, got[0]);
        assertEquals("1.0", KefuApi.last.get("gversion"));
        // The WebView is the first child of the dialog's content frame. Its loaded url is the
        // server's page address for this uid.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(System.getProperty(StandInServer.SETTING) + "/api.php?a=page&uid=" + uid, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void checkIsNewFeedbackTellsOfAnUnreadReply() {
        assertEquals("false", ((SsjjFNParams) call("4399hz_checkIsNewFeedback")[2]).get("isNew"));
        KefuApi.reply(uid, "We fixed it.");
        assertEquals("true", ((SsjjFNParams) call("4399hz_checkIsNewFeedback")[2]).get("isNew"));
    }

    @Test
    public void aBadSignOrNoUserFails() {
        String secret = FNConfig4399Hezi.kefuFeedbackSecretKey;
        // The key is a static setting, so finally restores it and other tests keep the working
        // key.
        FNConfig4399Hezi.kefuFeedbackSecretKey = "not-the-server-secret";
        try {
            Object[] got = call("4399hz_checkIsNewFeedback");
            assertEquals(1, got[0]);
            assertTrue((String) got[1], ((String) got[1]).contains("code = 10003"));
        } finally {
            FNConfig4399Hezi.kefuFeedbackSecretKey = secret;
        }
        // setUid replaces the uid the helper sends, and an empty one must be refused.
        KefuHelper.setUid("");
        Object[] got = call("4399hz_openFeedback");
        assertEquals(1, got[0]);
        assertTrue(((String) got[1]).endsWith("uid is empty!"));
    }
}
