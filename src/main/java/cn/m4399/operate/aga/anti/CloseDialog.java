/*
 * Makes the dialog non-cancelable and wires its close icon to dismiss(), so the icon is the only
 * way to close it unless a subclass adds another.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.os.Bundle;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;

/** A dialog that closes only through its close icon. */
class CloseDialog extends AbsDialog {
    CloseDialog(Activity activity, AbsDialog.Builder builder) {
        super(activity, builder);
        // Stops back presses and outside touches from dismissing the dialog.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain this id. A subclass that sets its own listener on the same view
        // afterwards replaces this dismiss.
        findViewById(Res.id("m4399_ope_id_iv_close")).setOnClickListener(v -> dismiss());
    }
}
