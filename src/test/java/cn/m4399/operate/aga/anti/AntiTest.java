/*
 * Robolectric tests that drive the platform SDK's anti-addiction flows end to end. Each test first
 * sets the consent flag so the SDK's own agreement step is skipped, then launches the game through
 * Start. Tests sign in through the real login dialog with an account name and then drive whichever
 * dialog follows. Per-uid records in AntiApi set up the answers before sign-in: verified, birth
 * date, failure count, pending deletion and face result. The helpers find views by resource name
 * and wait on the latest dialog, toast or popup.
 */
package cn.m4399.operate.aga.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.fv.FVBaseDialog;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ConfirmDialog;
import standin.AntiApi;
import standin.Start;
import testsupport.AppRule;

@RunWith(RobolectricTestRunner.class)
public class AntiTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;

    @Before
    public void launch() throws Exception {
        // This is the flag FNAdapter4399Hezi checks, so the SDK skips its agreement step and the
        // first dialog after launch is the login. commit writes it synchronously before the
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("fn_sp_permission", 0)
                .edit().putBoolean("fn_has_show_per_dialog", true).commit();
        game = Start.launch(Start.launcherIntent());
    }

    /** The uid the sign-in stand-in gives an account name. */
    private static String uid(String name) {
        // Unsigned, so a negative hash still gives digits only: a hash of -1 gives 4294967295, and
        // the name "a", whose hash is 97, gives 97.
        return Integer.toUnsignedString(name.hashCode());
    }

    private void signIn(String name) {
        // Waits until the newest dialog is showing and contains the account field, which means the
        // login dialog is up.
        AppRule.waitFor(() -> latest() != null && latest().isShowing() && view(latest(), "m4399_ope_login_account") != null);
        Dialog login = latest();
        ((EditText) view(login, "m4399_ope_login_account")).setText(name);
        view(login, "m4399_ope_login_button").performClick();
        // Returns only after the login dialog has closed, so the caller's next wait sees the
        // dialog that the sign-in brings up.
        AppRule.waitFor(() -> !login.isShowing());
    }

    private static Dialog latest() {
        // Robolectric's record of the most recently shown dialog; it may already be dismissed,
        // which is why callers also check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends Dialog> T shown(Class<T> cls) {
        // Waits until the newest dialog is of the given class and showing, then returns it with
        // that type.
        AppRule.waitFor(() -> cls.isInstance(latest()) && latest().isShowing());
        return cls.cast(latest());
    }

    private View view(Dialog d, String id) {
        // Ids are resolved by resource name against the game activity through Start.id.
        return d.findViewById(Start.id(game, id));
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private void fill(Dialog form, String name, String id) {
        ((EditText) view(form, "m4399_ope_id_edt_name")).setText(name);
        ((EditText) view(form, "m4399_ope_id_edt_identify")).setText(id);
    }

    private AntiAuthDialog openForm(String name) {
        signIn(name);
        // For an unverified user, the prompt's positive button leads to the real-name form.
        view(shown(AgaDialog.class), "m4399_ope_support_positive").performClick();
        return shown(AntiAuthDialog.class);
    }

    @Test
    public void unverifiedUserRegistersThroughTheRealNameWindow() {
        signIn("anti-reg");
        AgaDialog aga = shown(AgaDialog.class);
        view(aga, "m4399_ope_support_positive").performClick();
        AntiAuthDialog form = shown(AntiAuthDialog.class);
        // The form accepts this ID number; the commit test uses the same digits with a different
        // last character and gets the error text.
        fill(form, "张三", "11010519491231002X");
        // Ticking the terms box first lets commit submit straight away; with the box unticked, a
        // ProtocolDialog comes up first, as the commit test shows.
        view(form, "m4399_ope_anti_auth_id_cb_protocol").performClick();
        view(form, "m4399_ope_id_tv_commit").performClick();
        // A successful commit on this path closes both the form and the prompt behind it.
        AppRule.waitFor(() -> !form.isShowing() && !aga.isShowing());
        // The record's verified flag shows that the submission was accepted for this uid.
        assertTrue(AntiApi.rec(uid("anti-reg")).verified);
        AppRule.waitFor(() -> "实名认证已完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void standaloneFormStaysOpenAfterSuccess() {
        signIn("anti-solo");
        shown(AgaDialog.class);
        // Opened directly over the prompt rather than from its button. On this path the account
        // row is INVISIBLE and the form stays open after success.
        AntiAuthLauncher.showAntiAuthDialog(game);
        AntiAuthDialog form = shown(AntiAuthDialog.class);
        assertEquals(View.INVISIBLE, view(form, "m4399_ope_id_ll_account").getVisibility());
        fill(form, "李四", "11010519491231002X");
        view(form, "m4399_ope_anti_auth_id_cb_protocol").performClick();
        view(form, "m4399_ope_id_tv_commit").performClick();
        AppRule.waitFor(() -> "实名认证已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
        // the cursor watcher on the game's root view hides the cursors with no keyboard up, and goes with the form
        EditText name = (EditText) view(form, "m4399_ope_id_edt_name");
        ViewTreeObserver observer = game.getWindow().getDecorView().getRootView().getViewTreeObserver();
        // Firing a global layout by hand runs the watcher as though the layout had changed; with
        // no keyboard showing, it turns the name field's cursor off.
        observer.dispatchOnGlobalLayout();
        assertFalse(name.isCursorVisible());
        view(form, "m4399_ope_id_iv_close").performClick();
        assertFalse(form.isShowing());
        name.setCursorVisible(true);
        // After the form closes, a new layout pass leaves the cursor on, which shows the watcher
        // left with the form.
        observer.dispatchOnGlobalLayout();
        assertTrue(name.isCursorVisible());
    }

    @Test
    public void commitNeedsBothFieldsAndTheTermsAndAFailureResetsTheBox() {
        AntiAuthDialog form = openForm("anti-form");
        View commit = view(form, "m4399_ope_id_tv_commit");
        // Commit starts disabled and is enabled only once both fields have text; the terms box
        // does not affect enabling.
        assertFalse(commit.isEnabled());
        ((EditText) view(form, "m4399_ope_id_edt_name")).setText("张三");
        assertFalse(commit.isEnabled());
        ((EditText) view(form, "m4399_ope_id_edt_identify")).setText("110105194912310021");
        assertTrue(commit.isEnabled());
        // Committing with the box unticked raises ProtocolDialog; accepting it ticks the box and
        // goes on to submit.
        commit.performClick();
        view(shown(ProtocolDialog.class), "m4399_ope_support_positive").performClick();
        CheckBox box = (CheckBox) view(form, "m4399_ope_anti_auth_id_cb_protocol");
        assertTrue(box.isChecked());
        AppRule.waitFor(() -> text(form, "m4399_ope_id_atv_warn_tip").equals("身份证号不正确"));
        // A rejected number unticks the box again, so the terms must be accepted again before the
        // next submit, and the form stays open.
        assertFalse(box.isChecked());
        assertTrue(form.isShowing());
        assertFalse(AntiApi.rec(uid("anti-form")).verified);
    }

    @Test
    public void lockedUserGetsTheSecondaryWindowAndCanSwitchAccount() {
        // Three recorded failures before sign-in lock the account, so the prompt's button leads to
        // AntiSecondaryDialog instead of the form.
        AntiApi.rec(uid("anti-lock")).failures = 3;
        signIn("anti-lock");
        AgaDialog aga = shown(AgaDialog.class);
        view(aga, "m4399_ope_support_positive").performClick();
        AntiSecondaryDialog second = shown(AntiSecondaryDialog.class);
        assertFalse(aga.isShowing());
        view(second, "m4399_ope_id_iv_close").performClick();
        // Closing the secondary window brings the prompt back.
        AppRule.waitFor(aga::isShowing);
        view(aga, "m4399_ope_support_positive").performClick();
        AntiSecondaryDialog again = shown(AntiSecondaryDialog.class);
        // The account control closes both windows and opens login; signing in under another name
        // replaces the current user.
        view(again, "m4399_ope_id_tv_account").performClick();
        signIn("anti-other");
        assertFalse(again.isShowing());
        assertFalse(aga.isShowing());
        assertEquals(uid("anti-other"), ProviderCenter.getInstance().getUserModel().uid);
    }

    @Test
    public void foreignHelpAndLabelLinksOpenTheirPages() {
        AntiAuthDialog form = openForm("anti-link");
        UserModel user = ProviderCenter.getInstance().getUserModel();
        while (shadowOf(game).getNextStartedActivity() != null) ;
        view(form, "m4399_ope_id_atv_foreign").performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ForeignFragment.class.getName(), page.getStringExtra("fragment"));
        // The foreign-help page URL carries the user's uid, access token and game key, in that
        // order.
        assertEquals("https://my.service.example/foreign/?uid=" + user.uid + "&token=" + user.accessToken + "&game="
                + ProviderCenter.getInstance().getConfigModel().gameInfo.gameKey, page.getStringExtra("url"));
        view(form, "m4399_ope_id_atv_link").performClick();
        page = shadowOf(game).getNextStartedActivity();
        // The label link opens the user-center page; only the tail of its URL, uid and then access
        // token, is checked.
        assertEquals(UCFragment.class.getName(), page.getStringExtra("fragment"));
        assertTrue(page.getStringExtra("url").endsWith("&uid=" + user.uid + "&accessToken=" + user.accessToken));
        TextView terms = (TextView) view(form, "m4399_ope_anti_auth_id_atv_protocol");
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals("https://my.service.example/protocol/realname", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void minorGetsThePlayTimeBubbleForItsDuration() {
        AntiApi.Rec rec = AntiApi.rec(uid("anti-minor"));
        rec.verified = true;
        // A recent birth date together with a play start of now makes the account a minor with a
        // full allowance, so the bubble shows the 60-minute text.
        rec.birth = "20150101";
        rec.since = System.currentTimeMillis();
        signIn("anti-minor");
        AppRule.waitFor(() -> bubble() != null && bubble().isShowing());
        PopupWindow bubble = bubble();
        assertTrue(((TextView) bubble.getContentView()).getText().toString().startsWith("您未满18岁，今日还可游戏 60 分钟。"));
        // Advancing the main looper by five seconds lets the bubble's display time run out.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertFalse(bubble.isShowing());
    }

    private static PopupWindow bubble() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup whose content view has the bubble's id counts, so any other popup reads as
        // none.
        return p != null && p.getContentView().getId() == Res.id("m4399_ope_id_atv_content") ? p : null;
    }

    @Test
    public void accountPendingDeletionGetsANoticeOnlyItsCloseIconEnds() {
        AntiApi.Rec rec = AntiApi.rec(uid("anti-gone"));
        rec.verified = true;
        rec.birth = "19900101";
        // A pending deletion makes sign-in raise AntiDestroyDialog, whose text includes the uid.
        rec.deleting = true;
        signIn("anti-gone");
        AntiDestroyDialog notice = shown(AntiDestroyDialog.class);
        assertEquals("账号 " + uid("anti-gone") + " 将被注销。", text(notice, "m4399_ope_id_atv_destroy"));
        // The notice ignores back; only its close icon dismisses it.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        view(notice, "m4399_ope_id_iv_close").performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void faceVerifyNeedShowsTheStatusAndItsButtonsCheckTheUser() {
        AntiApi.Rec rec = AntiApi.rec(uid("anti-face"));
        rec.verified = true;
        rec.birth = "19900101";
        // A face result of "fail" makes sign-in raise the face-verify dialog with the status text
        // and the failure icon.
        rec.face = "fail";
        signIn("anti-face");
        FVBaseDialog fv = shown(FVBaseDialog.class);
        assertEquals("需要人脸验证", text(fv, "m4399_ope_id_fv_atv_status"));
        assertEquals(Res.drawable("m4399_ope_face_verify_failure"),
                shadowOf(((ImageView) view(fv, "m4399_ope_id_fv_iv_status")).getDrawable()).getCreatedFromResId());
        while (shadowOf(game).getNextStartedActivity() != null) ;
        // The doubt button opens a page whose URL carries the uid, the face key and type=login.
        view(fv, "m4399_ope_id_fv_tv_doubt").performClick();
        assertEquals("https://sdk-api.example/faceDetect/doubt?uid=" + uid("anti-face") + "&key=fail&type=login",
                shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        // Replacing the user with an empty model before pressing the positive button makes the
        // check find no signed-in user, so the dialog closes and the re-login toast appears.
        ProviderCenter.getInstance().setUserModel(new UserModel());
        view(fv, "m4399_ope_support_positive").performClick();
        assertFalse(fv.isShowing());
        AppRule.waitFor(() -> "当前登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void faceVerifyLookupFailureShowsAQuitOnlyWarning() {
        // Waits only for the SDK's first dialog after launch; no sign-in happens in this test.
        AppRule.waitFor(() -> latest() != null && latest().isShowing());
        // A null uid with key "fail" for the pay type makes the lookup fail; the result callback
        // must never run.
        FVStatusProvider.requestStatus(null, "fail", FVStatusProvider.Type.pay.type, r -> fail());
        ConfirmDialog warn = shown(ConfirmDialog.class);
        assertEquals("防沉迷检查失败，游戏即将退出。", text(warn, "m4399_ope_support_message"));
        assertEquals("退出游戏", text(warn, "m4399_ope_support_positive"));
        // The warning offers only the quit button, and its negative button is GONE.
        assertEquals(View.GONE, view(warn, "m4399_ope_support_negative").getVisibility());
    }
}
