/*
 * Works out how far content must sit below the top edge of an activity's window.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class ScreenUtils {
    /** Top inset in px: the cutout's safe inset when there is one, else the status bar height. */
    public static int getTopInset(boolean flag, Activity activity) {
        // Cutout insets exist from API 28; before that, or with no cutout or no attached insets,
        // the status bar dimension is used.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) return cutout.getSafeInsetTop();
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero id means the platform has no such dimension, so the inset is 0.
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }
}
