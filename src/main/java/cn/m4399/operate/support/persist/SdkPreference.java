/*
 * Stores booleans and strings in the private preferences file m4399_ope_sdk; PublicSetting also
 * uses prefs for its own file.
 */
package cn.m4399.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AlContext;

/** The SDK's private preferences. */
public class SdkPreference {
    static SharedPreferences prefs(String name) {
        return AlContext.appContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean def) {
        return prefs("m4399_ope_sdk").getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return prefs("m4399_ope_sdk").getString(key, def);
    }

    public static void set(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value.
        prefs("m4399_ope_sdk").edit().putBoolean(key, value).apply();
    }

    public static void set(String key, String value) {
        prefs("m4399_ope_sdk").edit().putString(key, value).apply();
    }

    public static void rm(String key) {
        prefs("m4399_ope_sdk").edit().remove(key).apply();
    }
}
