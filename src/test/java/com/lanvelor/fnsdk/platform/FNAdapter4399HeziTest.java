/*
 * Covers SDK start-up and the user apis that depend on the signed-in account, and provides helpers
 * the other platform tests reuse. game builds an activity, start runs init and collects its
 * callback params, shown gives the latest dialog only while it is showing, and click presses a
 * view by resource name. startAndSignIn chains these into a full sign-in. Init may first show an
 * upgrade dialog and a maintenance dialog, driven by ConfigApi.latest and ConfigApi.maintain. The
 * init callback comes only after those dialogs are passed, with isLogin telling whether a saved
 * session signed in.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import standin.ConfigApi;
import testsupport.AppRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FNAdapter4399HeziTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Each call builds and resumes a new activity through setup.
     */
    public static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the SDK as the game does; the list gets the init callback's params. */
    public static List<SsjjFNParams> start(Activity game) {
        List<SsjjFNParams> calls = new ArrayList<>();
        // The callback asserts code 0, so a failing init fails the test from inside the callback.
        // Params are collected in call order.
        SsjjFNSDK.getInstance().init(game, (code, msg, p) -> {
            assertEquals(0, code);
            calls.add(p);
        });
        return calls;
    }

    public static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog yields null, so waits can poll until the next dialog appears.
        return d != null && d.isShowing() ? d : null;
    }

    public static void click(Dialog d, String id) {
        // Res.id turns the resource name into the view id that findViewById needs.
        d.findViewById(Res.id(id)).performClick();
    }

    /** A fresh start without a saved session: the sign-in dialog, then account name and button. */
    static List<SsjjFNParams> startAndSignIn(Activity game, String name) {
        List<SsjjFNParams> calls = start(game);
        // The wait ends only when both the init answer and the sign-in dialog are there, since
        // typing needs the dialog.
        AppRule.waitFor(() -> calls.size() == 1 && shown() != null);
        Dialog d = shown();
        ((EditText) d.findViewById(Res.id("m4399_ope_login_account"))).setText(name);
        click(d, "m4399_ope_login_button");
        // Returns only after the dialog closes. Callers such as the @Before methods read the user
        // model right after this returns.
        AppRule.waitFor(() -> !d.isShowing());
        return calls;
    }

    private static String title(Dialog d) {
        return ((android.widget.TextView) d.findViewById(Res.id("m4399_ope_support_title"))).getText().toString();
    }

    @Test
    public void initRunsUpgradeAndMaintenanceThenAsksForSignIn() throws Exception {
        // A version_code of 99 makes init offer an upgrade, so the first dialog must carry the
        // upgrade title.
        ConfigApi.latest = new JSONObject().put("version_code", 99).put("version_name", "2.0")
                .put("url", "https://api.operate.example/game.apk").put("message", "new");
        ConfigApi.maintain = new JSONObject().put("enabled", true).put("visible", true).put("title", "维护").put("message", "m");
        try {
            List<SsjjFNParams> calls = start(game());
            assertNotNull(FN4399HzApplication.mAdapter);
            AppRule.waitFor(() -> shown() != null);
            assertEquals(Res.getString(Res.string("m4399_ope_upgrade_title")), title(shown()));
            // Pressing negative on the upgrade dialog leads to the maintenance dialog with the
            // configured title. Init has still not answered.
            click(shown(), "m4399_ope_support_negative");
            AppRule.waitFor(() -> shown() != null && "维护".equals(title(shown())));
            assertTrue(calls.isEmpty());
            // Pressing positive on maintenance lets init answer with isLogin "false", and the
            // sign-in dialog then shows.
            click(shown(), "m4399_ope_support_positive");
            AppRule.waitFor(() -> calls.size() == 1);
            assertEquals("false", calls.get(0).get("isLogin"));
            assertNotNull(shown().findViewById(Res.id("m4399_ope_login_account")));
        } finally {
            // Both fields are static, so they are cleared even when the test fails.
            ConfigApi.latest = ConfigApi.maintain = null;
        }
    }

    @Test
    public void signInIsSavedAndTheNextStartSignsInByItself() {
        List<Object> heard = new ArrayList<>();
        // The observer records each user object ProviderCenter publishes. The last one must be the
        // current user model.
        Observer observer = (store, user) -> heard.add(user);
        ProviderCenter.getInstance().addObserver(observer);
        startAndSignIn(game(), "alice");
        ProviderCenter.getInstance().removeObserver(observer);
        assertTrue(OperateCenter.getInstance().isLogin());
        assertSame(ProviderCenter.getInstance().getUserModel(), heard.get(heard.size() - 1));

        // With the in-memory model cleared, only the saved session remains. The second start must
        // therefore sign in by itself with isLogin "true" and the saved nick.
        ProviderCenter.getInstance().setUserModel(null); // a new process keeps only what was saved
        List<SsjjFNParams> calls = start(game());
        AppRule.waitFor(() -> calls.size() == 1);
        assertEquals("true", calls.get(0).get("isLogin"));
        assertEquals("alice", ProviderCenter.getInstance().getUserModel().nick);
        Dialog d = shown(); // sign-in may lead to the anti-addiction dialog, not to the sign-in dialog
        assertTrue(d == null || d.findViewById(Res.id("m4399_ope_login_account")) == null);
    }

    /**
     * Invokes the api with empty params and returns a single "code value" string, where value is
     * read from the given params key.
     */
    private static List<String> invoke(Activity game, String api, String key) {
        List<String> answers = new ArrayList<>();
        SsjjFNSDK.getInstance().invoke(game, api, new SsjjFNParams(), (c, m, p) -> answers.add(c + " " + p.get(key)));
        AppRule.waitFor(() -> answers.size() == 1);
        return answers;
    }

    @Test
    public void userApisAnswerFromTheSignedInUser() {
        Activity game = game();
        startAndSignIn(game, "bob");
        String state = ProviderCenter.getInstance().getUserModel().state;
        assertFalse(state.isEmpty());
        assertEquals("0 " + state, invoke(game, "4399hz_getUserState", "userState").get(0));
        assertEquals("0 bob", invoke(game, "4399hz_getNickName", "nickName").get(0));
        assertEquals("0 bob", invoke(game, "getUserNickName", "nickName").get(0));
    }

    @Test
    public void bindPhoneOpensTheBindPageAndReportsTheStateOnceItCloses() {
        Activity game = game();
        startAndSignIn(game, "carol");
        String state = ProviderCenter.getInstance().getUserModel().state;
        // "0 0" means the call succeeded and no phone is bound yet.
        assertEquals("0 0", invoke(game, "4399hz_checkBindPhoneState_new", "resultCode").get(0));

        List<String> answers = new ArrayList<>();
        SsjjFNSDK.getInstance().invoke(game, "4399hz_bindPhone", new SsjjFNParams(), (c, m, p) -> answers.add(p.get("resultCode")));
        // bindPhone starts OperateActivity with a url ending in the user's state. Its callback
        // waits until that page closes.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith(state));
        // The page is built from the started intent so that closing it can be observed.
        ActivityController<OperateActivity> pageController = Robolectric.buildActivity(OperateActivity.class, page).setup();
        // the page's form posts the number
        assertTrue(Request.post().api("https://api.operate.example/openapiv2/phone.html").body("state", state)
                .body("phone", "13800138000").execute(JSONModel.class).success());
        // Nothing is reported while the page is still open.
        assertTrue(answers.isEmpty());
        pageController.get().finish();
        // Finishing and destroying the page produces resultCode "1", and the state check then
        // gives "0 1".
        pageController.pause().stop().destroy();
        AppRule.waitFor(() -> answers.size() == 1);
        assertEquals("1", answers.get(0));
        assertEquals("0 1", invoke(game, "4399hz_checkBindPhoneState", "resultCode").get(0));
    }
}
