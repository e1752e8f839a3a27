/*
 * A confirm dialog with a fixed title, message and width whose positive button starts the
 * real-name flow through AntiAuthLauncher, passing itself as the dialog. The flow's callback
 * dismisses this notice whatever its result.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/** The anti-addiction notice for a user without a real name; its button opens the real-name flow. */
class AgaDialog extends ConfirmDialog {
    AgaDialog(Activity activity) {
        super(activity, new AbsDialog.Builder()
                .width(Res.dimen("m4399_ope_dialog_width_304"))
                .title(Res.string("m4399_ope_aga_title"))
                .positiveButton(Res.string("m4399_ope_aga_auth"), (d, which) ->
                        // after an account switch this notice is done too
                        AntiAuthLauncher.showAuthFlow(activity, (AgaDialog) d, r -> d.dismiss())),
                Res.string("m4399_ope_aga_message"));
    }
}
