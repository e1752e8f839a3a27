/*
 * Adds the network-error title and message to the caller's builder and shows them as a
 * ConfirmDialog. The builder supplies the buttons.
 */
package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/** "Network error" with the builder's retry and quit buttons; only a button closes it. */
public class NetworkErrorDialog extends ConfirmDialog {
    public NetworkErrorDialog(Activity activity, AbsDialog.Builder builder) {
        // Sets the title on the caller's builder itself before passing it on to ConfirmDialog.
        super(activity, builder.title(Res.string("m4399_ope_network_error")), Res.string("m4399_ope_network_error_message"));
    }
}
