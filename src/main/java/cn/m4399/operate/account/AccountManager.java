/*
 * Phone binding runs in two halves: bindPhone parks the caller's listener in a static field and
 * opens the bind page in a full-screen fragment; when that fragment is destroyed with its activity
 * finishing, it asks the server for the bind state and hands the answer to the parked listener.
 * checkBindPhoneState can also be called directly, posting the device params and the session state
 * to the phone endpoint.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

/** Sign-in and the account's phone binding. */
public class AccountManager {
    static final String PHONE_URL = "https://api.operate.example/openapiv2/phone.html";
    static final String BIND_PAGE = "https://api.operate.example/openapiv2/phone-bind.html?state=";

    public static void showLogin(Activity activity) {
        AccountLogin.login(activity, 0, null);
    }

    /** Opens the bind page in-app; once it closes, the listener gets the bind state. */
    public static void bindPhone(Activity activity, OpeResultListener listener) {
        // Only one listener is held: a second bindPhone before the first page closes replaces it.
        BindPhoneFragment.pending = listener;
        HtmlFullScreenFragment54.create().clazz(BindPhoneFragment.class).navigation(1)
                .url(BIND_PAGE + ProviderCenter.getInstance().getUserModel().state)
                .start(activity, OperateActivity.class);
    }

    /** code 1: a phone is bound (message: its masked number), 0: none; otherwise the server's error. */
    public static void checkBindPhoneState(final OpeResultListener listener) {
        Request.post().api(PHONE_URL).body(ProviderCenter.getInstance().getParams())
                .body("state", ProviderCenter.getInstance().getUserModel().state)
                .execute(JSONModel.class, result -> {
                    if (result.success()) {
                        // bound is read as an int, 0 when missing; phone is empty when absent.
                        listener.onResult(result.data().json().optInt("bound"), result.data().json().optString("phone"));
                    } else {
                        listener.onResult(result.code(), result.message());
                    }
                });
    }

    public static class BindPhoneFragment extends HtmlFullScreenFragment54 {
        static OpeResultListener pending;

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A destroy caused by a configuration change leaves the activity unfinished, so the
            // check waits for the real close.
            if (getActivity().isFinishing()) {
                checkBindPhoneState(pending);
                // Cleared so a later close cannot report to an old listener.
                pending = null;
            }
        }
    }
}
