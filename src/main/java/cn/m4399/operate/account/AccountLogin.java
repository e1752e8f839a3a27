/*
 * Builds an anonymous ActionDialog whose button posts the typed account name, the device params
 * and the from code to the sign-in endpoint. On success the returned user is saved in
 * ProviderCenter and the dialog closes, and the done flag keeps the dismiss listener from
 * reporting a cancellation. Without a listener a failure shows as a toast and the dialog stays
 * open for another try; with one, every reply is passed on.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.widget.EditText;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.network.Request;

/** The SDK's sign-in dialog: an account name signs in with the sign-in service; the session is saved. */
public class AccountLogin {
    public static final String LOGIN_URL = "https://api.operate.example/openapiv2/login.html";

    /** from: where the sign-in was asked for (21: an anti-addiction dialog); listener may be null. */
    public static void login(Activity activity, final int from, final AlListener<UserModel> listener) {
        new ActionDialog(activity, new AbsDialog.Builder()
                .title(Res.string("m4399_ope_login_title"))
                .layout(Res.layout("m4399_ope_login_dialog"))) {
            // Set only after a successful sign-in and before dismiss, so the dismiss listener can
            // tell a success from the user closing the dialog.
            private boolean done;

            @Override
            protected void initView() {
                // Any dismissal that was not a success counts as cancelled and is reported with
                // CODE_BAD.
                setOnDismissListener(d -> {
                    if (!done && listener != null) {
                        listener.onFinished(new AlResult<>(AlResult.CODE_BAD, false,
                                Res.getString(Res.string("m4399_ope_login_cancelled")), null));
                    }
                });
                findViewById(Res.id("m4399_ope_login_button")).setOnClickListener(v -> {
                    // Surrounding spaces are trimmed; an empty name is still sent.
                    String name = ((EditText) findViewById(Res.id("m4399_ope_login_account"))).getText().toString().trim();
                    Request.post().api(LOGIN_URL).body(ProviderCenter.getInstance().getParams())
                            .body("name", name).body("from", String.valueOf(from))
                            .execute(UserModel.class, result -> {
                                if (result.success()) {
                                    // The session is saved before the listener hears of the
                                    // success.
                                    ProviderCenter.getInstance().saveUser(result.data());
                                    done = true;
                                    dismiss();
                                } else if (listener == null) {
                                    ActivityExt.toast(result.message());
                                }
                                // The listener hears every reply, failures included, so after a
                                // failure it may be called again by a later try or by a cancel
                                // when the dialog closes.
                                if (listener != null) {
                                    listener.onFinished(result);
                                }
                            });
                });
            }
        }.show();
    }
}
