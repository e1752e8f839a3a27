/*
 * Reads a boolean from a private shared-preferences file named by the caller, giving def when the
 * key is absent.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;

public class SharePrefUtils {

    public static boolean getBooleanParam(Context context, String spName, String key, boolean def) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, def);
    }
}
