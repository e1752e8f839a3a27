/*
 * Starts intents and shows toasts from anywhere in the SDK without the caller holding a context:
 * start prefers ProviderCenter's current activity and falls back to the application context, and
 * toast always posts to the main thread.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.m4399.operate.provider.ProviderCenter;

public class ActivityExt {
    /** Starts the intent from the current activity (or the app context); false when no activity takes it. */
    public static boolean start(Intent intent) {
        Activity activity = ProviderCenter.getInstance().getActivity();
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // A non-activity context needs FLAG_ACTIVITY_NEW_TASK; the flag goes on a copy so
                // the caller's intent is unchanged.
                AlContext.appContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            AlContext.supportLog.w("no activity for {0}: {1}", intent, e);
            return false;
        }
    }

    public static void toast(int stringRes) {
        toast(Res.getString(stringRes));
    }

    public static void toast(final String text) {
        // Posting to the main looper lets callers on worker threads show a toast.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show());
    }
}
