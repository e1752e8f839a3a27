/*
 * Reads the default display's current rotation through the window service of the application
 * context held by AlContext, so it depends on that context having been set.
 */
package cn.m4399.operate;

import android.content.Context;
import android.view.WindowManager;

import cn.m4399.operate.support.AlContext;

public class DeviceInfo {
    /** Display rotation, 0..3 (Surface.ROTATION_*). */
    public static int getRotation() {
        WindowManager wm = (WindowManager) AlContext.appContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }
}
