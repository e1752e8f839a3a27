/*
 * Dialog that sends back presses to a BackPressCallback when one is given; with a null callback it
 * keeps the default Dialog back-press behavior.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Dialog;
import android.content.Context;

final class BackPressDialog extends Dialog {

    final SdkDialog.BackPressCallback callback;

    BackPressDialog(Context context, int theme, SdkDialog.BackPressCallback callback) {
        super(context, theme);
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        if (callback == null) {
            super.onBackPressed();
        } else {
            callback.onBackPressed();
        }
    }

}
