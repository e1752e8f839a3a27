/*
 * Makes a bare Dialog for custom content.
 */
package com.lanvelor.common.fn.web.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class DialogUtils {

    /** A dialog with no title and a transparent window, so its content draws its own card. */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The title feature must be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent ARGB.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }
}
