/*
 * Reports that the built-in implementation is always preferred; the operate init does nothing.
 */
package cn.m4399.operate.dll;

import android.app.Activity;

/** Dynamic loading switch: this build carries its implementation, so there is nothing to load. */
public class DLL {
    public static boolean prefBuiltinImpl() {
        return true;
    }

    public static void initOperate(Activity activity) {
    }
}
