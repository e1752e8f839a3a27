/*
 * Reports device model, system release, SDK level and the current network type as plain strings.
 */
package cn.m4399.operate.support;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

public class Device {
    /**
     * Read once, when the class loads.
     */
    public static final String Model = Build.MODEL;
    public static final String SystemVersion = Build.VERSION.RELEASE;
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** "WIFI", the mobile subtype (e.g. "LTE"), "MOBILE" or "NONE". */
    public static String networkType() {
        NetworkInfo info = AlChecker.activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String sub = info.getSubtypeName();
        // Without a subtype the type name is upper-cased; String.valueOf turns a null name into
        // "null" first.
        return TextUtils.isEmpty(sub) ? String.valueOf(info.getTypeName()).toUpperCase() : sub;
    }
}
