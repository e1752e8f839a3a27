/*
 * Reads a string from a separate preferences file, returning def when the key is absent.
 */
package cn.m4399.operate.support.persist;

/** Debug overrides (mock ids, server environments) a test tool writes into preferences "m4399_ope_public". */
public class PublicSetting {
    public static String get(String key, String def) {
        return SdkPreference.prefs("m4399_ope_public").getString(key, def);
    }
}
