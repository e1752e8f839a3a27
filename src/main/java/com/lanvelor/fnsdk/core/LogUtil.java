/*
 * Writes info messages to logcat under the fixed tag FNSDK.
 */
package com.lanvelor.fnsdk.core;

import android.util.Log;

public class LogUtil {

    public static void i(String msg) {
        Log.i("FNSDK", msg);
    }
}
