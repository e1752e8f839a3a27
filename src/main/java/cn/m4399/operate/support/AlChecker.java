/*
 * Answers two yes-or-no questions before work starts: whether an activity can still show UI, and
 * whether any network is connected.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AlChecker {
    public static boolean isActivityValid(Activity activity) {
        // A finishing or destroyed activity counts as invalid, as does null.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkValid() {
        NetworkInfo info = activeNetwork();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) AlContext.appContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
