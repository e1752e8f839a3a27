/*
 * Shows toasts by posting a ToastRunnable to the activity's UI thread, so callers may use it from
 * any thread.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.widget.Toast;

public class GameLogUtil {

    static Toast toast;

    /** Shows msg as a toast that replaces the previous one. */
    public static void showToast(Activity activity, String msg) {
        activity.runOnUiThread(new ToastRunnable(activity, msg));
    }
}
