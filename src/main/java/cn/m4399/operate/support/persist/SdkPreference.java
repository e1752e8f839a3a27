package cn.m4399.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AlContext;

/** The SDK's private preferences; reads give the default while there is no context yet. */
public class SdkPreference {
    static SharedPreferences prefs(String name) {
        Context c = AlContext.appContext();
        return c == null ? null : c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean def) {
        SharedPreferences p = prefs("m4399_ope_sdk");
        return p == null ? def : p.getBoolean(key, def);
    }

    public static String get(String key, String def) {
        SharedPreferences p = prefs("m4399_ope_sdk");
        return p == null ? def : p.getString(key, def);
    }

    public static void set(String key, boolean value) {
        prefs("m4399_ope_sdk").edit().putBoolean(key, value).apply();
    }

    public static void set(String key, String value) {
        prefs("m4399_ope_sdk").edit().putString(key, value).apply();
    }

    public static void rm(String key) {
        prefs("m4399_ope_sdk").edit().remove(key).apply();
    }
}
