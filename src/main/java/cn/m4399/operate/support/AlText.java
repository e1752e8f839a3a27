/*
 * Holds only when every argument is non-null and non-empty; with no arguments it returns true.
 */
package cn.m4399.operate.support;

import android.text.TextUtils;

public class AlText {
    public static boolean nonEmpty(String... values) {
        for (String v : values) {
            if (TextUtils.isEmpty(v)) {
                return false;
            }
        }
        return true;
    }
}
