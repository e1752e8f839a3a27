/*
 * Creates dialogs as BackPressDialog with a theme and an optional back-press callback;
 * SdkDialogTemplate is one caller and passes theme 0.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Dialog;
import android.content.Context;

public class SdkDialog {

    /** A dialog whose back press goes to the callback instead of cancelling it (when a callback is given). */
    public static Dialog create(Context context, int theme, BackPressCallback callback) {
        return new BackPressDialog(context, theme, callback);
    }

    public interface BackPressCallback {
        void onBackPressed();
    }
}
