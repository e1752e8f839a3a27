package com.lanvelor.fnsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.platform.helpers.KefuHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.provider.ProviderCenter;
import standin.KefuApi;
import standin.Start;
import standin.StandInServer;
import testsupport.AppRule;

@RunWith(RobolectricTestRunner.class)
public class KefuFeedbackTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;
    private String uid;

    @Before
    public void signIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("fn_sp_permission", Context.MODE_PRIVATE)
                .edit().putBoolean("fn_has_show_per_dialog", true).commit();
        game = Start.launch(Start.launcherIntent());
        AppRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(Start.id(game, "m4399_ope_login_account"))).setText("alice");
        login.findViewById(Start.id(game, "m4399_ope_login_button")).performClick();
        AppRule.waitFor(() -> !login.isShowing());
        uid = ProviderCenter.getInstance().getUserModel().uid;
    }

    private Object[] call(String api, String... kv) {
        SsjjFNParams params = new SsjjFNParams();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        Object[] got = new Object[3];
        SsjjFNSDK.getInstance().invoke(game, api, params, (code, msg, p) -> {
            got[1] = msg;
            got[2] = p;
            got[0] = code;
        });
        AppRule.waitFor(() -> got[0] != null);
        return got;
    }

    @Test
    public void openFeedbackOpensTheSignedPageInAWebView() {
        Object[] got = call("4399hz_openFeedback", "logUrl", "https://log.example/x?a=1&b=2");
        assertEquals(0, got[0]);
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
        FNConfig4399Hezi.kefuFeedbackSecretKey = "not-the-server-secret";
        try {
            Object[] got = call("4399hz_checkIsNewFeedback");
            assertEquals(1, got[0]);
            assertTrue((String) got[1], ((String) got[1]).contains("code = 10003"));
        } finally {
            FNConfig4399Hezi.kefuFeedbackSecretKey = secret;
        }
        KefuHelper.setUid("");
        Object[] got = call("4399hz_openFeedback");
        assertEquals(1, got[0]);
        assertTrue(((String) got[1]).endsWith("uid is empty!"));
    }
}
