/*
 * Writes info and error lines under one log tag, each built by String.format(fmt, args).
 */
package cn.m4399.operate.support;

import android.util.Log;

public class AlLog {
    private static final String TAG = "operate";

    public static void i(String fmt, Object... args) {
        Log.i(TAG, String.format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, String.format(fmt, args));
    }
}
