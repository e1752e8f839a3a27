/*
 * Shows a short toast, first cancelling any toast still held in the static GameLogUtil.toast, so a
 * new message replaces the previous one instead of waiting behind it.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

    final Activity activity;
    final String message;

    ToastRunnable(Activity activity, String message) {
        super();
        this.activity = activity;
        this.message = message;
    }

    public void run() {
        try {
            if (GameLogUtil.toast != null) {
                GameLogUtil.toast.cancel();
            }
            // The new toast is stored in the shared static field so the next ToastRunnable can
            // cancel it; any throwable is swallowed.
            GameLogUtil.toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            GameLogUtil.toast.show();
        } catch (Throwable t) {
        }
    }
}
