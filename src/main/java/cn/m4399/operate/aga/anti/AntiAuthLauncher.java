/*
 * Fetches the server-configured real-name window and shows it. fetchAuthWindow posts the common
 * params plus the user state and a window key, passing only code-200 responses on and toasting
 * anything else. showAuthFlow then picks the secondary dialog when the JSON type is 4 and the full
 * auth dialog otherwise, while showAntiAuthDialog shows the auth dialog alone with just a close
 * handler. While either flow dialog is up, a ProviderCenter init listener that closes it is
 * installed and then cleared on dismissal. Account clicks go through loginAndContinue, which on
 * success dismisses the dialog and resumes the caller's listener.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.AuthWindowModel;
import cn.m4399.operate.SecondaryWindowModel;
import cn.m4399.operate.WindowOkModel;
import cn.m4399.operate.account.AccountLogin;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.HashMap;

/**
 * The launcher of the anti-addiction dialogs.
 */
public class AntiAuthLauncher {

    /**
     * The close button dismisses only the auth dialog, while the finish and init listeners close
     * it together with the AgaDialog beneath.
     */
    private static void showAuthDialog(final Activity activity,
                                       final AgaDialog dialog,
                                       final AlResult<JSONModel> result,
                                       final AlListener<Void> listener) {
        final AuthWindowModel config = new AuthWindowModel();
        config.parse(result.data().json());
        final AntiAuthDialog auth = new AntiAuthDialog(activity, config);
        auth.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth.dismiss();
            }
        });
        auth.setAccountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiAuthLauncher.loginAndContinue(activity, auth, listener);
            }
        });
        auth.setFinishListener(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                auth.dismiss();
                dialog.dismiss();
            }
        });

        // Replaces whatever init listener ProviderCenter held; the dismiss listener below clears
        // it again.
        ProviderCenter.getInstance().setInitListener(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                auth.dismiss();
                dialog.dismiss();
            }
        });

        auth.show();
        // Registered after show, which suffices because it reacts only to a later dismissal; every
        // dismissal path, including the finish and init listeners, clears the init listener.
        auth.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProviderCenter.getInstance().setInitListener(null);
            }
        });
    }

    /**
     * showAuthFlow has already dismissed the AgaDialog. Close cancels this dialog and re-shows it,
     * while the init listener only dismisses, which does not fire the cancel listener, so the
     * AgaDialog then stays hidden.
     */
    private static void showSecondaryDialog(final Activity activity,
                                            final AgaDialog dialog,
                                            final AlResult<JSONModel> result,
                                            final AlListener<Void> listener) {
        final SecondaryWindowModel config = new SecondaryWindowModel();
        config.parse(result.data().json());
        final AntiSecondaryDialog auth = new AntiSecondaryDialog(activity, config);

        auth.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth.cancel();
            }
        }).setAccountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAndContinue(activity, auth, listener);
            }
        });

        auth.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // Any exception from re-showing the AgaDialog is printed and otherwise ignored.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ProviderCenter.getInstance().setInitListener(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                auth.dismiss();
            }
        });

        auth.show();
        auth.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProviderCenter.getInstance().setInitListener(null);
            }
        });
    }

    // Login result listener, if it is successfully logged in, triggers listener to
    // continue.
    static void loginAndContinue(Activity activity,
                                         final DialogInterface dialog,
                                         final AlListener<Void> listener) {
        // A failed login toasts its message and leaves the dialog open; the listener is
        // null-checked, so callers may pass none.
        AccountLogin.login(activity,
                21, new AlListener<UserModel>() {
                    @Override
                    public void onFinished(AlResult<UserModel> result) {
                        if (result.success()) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onFinished(AlResult.OK);
                            }
                        } else {
                            ActivityExt.toast(result.message());
                        }
                    }
                });
    }

    // Fetches the anti-addiction window config and shows it on its own.
    public static void showAntiAuthDialog(final Activity activity) {
        // Nothing is shown unless fetchAuthWindow delivered a code-200 result that also reports
        // success.
        fetchAuthWindow(new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                if (result.success()) {
                    AuthWindowModel config = new AuthWindowModel();
                    config.parse(result.data().json());
                    // No account or finish listener is set, so onCreate sees no finish listener
                    // and the standalone account entry is used.
                    AntiAuthDialog dialog = new AntiAuthDialog(activity, config);
                    dialog.setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    static void fetchWindowLabel(final AlListener<WindowOkModel> listener) {
        // Same request shape as fetchAuthWindow with a different key, parsed into WindowOkModel;
        // every result, failed or not, reaches the listener.
        HashMap params = ProviderCenter.getInstance().getParams();
        params.put("state", ProviderCenter.getInstance().getUserModel().state);
        params.put("key", "sdk_smrz_window_ok");
        Request.post()
                .api("https://api.service.example/openapiv2/label-index.html")
                .body(params)
                .execute(WindowOkModel.class, new AlListener<WindowOkModel>() {
                    @Override
                    public void onFinished(AlResult<WindowOkModel> result) {
                        listener.onFinished(result);
                    }
                });
    }

    public static void showAuthFlow(final Activity activity,
                                    final AgaDialog dialog,
                                    final AlListener<Void> listener) {
        fetchAuthWindow(new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                if (result.success()) {
                    // A JSON without a type field yields 0 from optInt and takes the auth-dialog
                    // branch.
                    if (result.data().json().optInt("type") == 4) {
                        dialog.dismiss();
                        showSecondaryDialog(activity, dialog, result, listener);
                    } else {
                        showAuthDialog(activity, dialog, result, listener);
                    }
                }
            }
        });
    }

    private static void fetchAuthWindow(final AlListener<JSONModel> listener) {
        HashMap params = ProviderCenter.getInstance().getParams();
        params.put("state", ProviderCenter.getInstance().getUserModel().state);
        params.put("key", "sdk_smrz_window_v2");
        Request.post()
                .api("https://api.service.example/openapiv2/label-index.html")
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        // Only code 200 reaches the listener; any other code toasts the message
                        // and the callback never fires.
                        if (result.code() == 200) {
                            listener.onFinished(result);
                        } else {
                            ActivityExt.toast(result.message());
                        }
                    }
                });
    }
}
