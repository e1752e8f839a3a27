/*
 * Holds app facts and reads device facts. The app label and version name are read once from the
 * package manager into a static map, which getValue reads by key. Network and device names are
 * read fresh on each call. init must run first, and the application's onCreate calls it; before
 * that getValue returns null, and so does appver after a failed package lookup.
 */
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** App and device facts; the app values are read once at start (init). */
public class FNInfo {

    private static final Map<String, String> VALUES = new HashMap<>();

    public static void init(Context context) {
        try {
            VALUES.put("appname", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            VALUES.put("appver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getValue(String key) {
        return VALUES.get(key);
    }

    public static String getNetworkName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives "none" and a Wi-Fi type gives "wifi"; every other network type
        // counts as "mobile".
        return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
