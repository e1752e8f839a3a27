package cn.m4399.operate.support.persist;

import android.content.SharedPreferences;

/** Debug overrides (mock ids, server environments) a test tool writes into preferences "m4399_ope_public". */
public class PublicSetting {
    public static String get(String key, String def) {
        SharedPreferences p = SdkPreference.prefs("m4399_ope_public");
        return p == null ? def : p.getString(key, def);
    }
}
