/*
 * Base for an adapter that claims some function names from SsjjFNSDK.invoke. init is an empty hook
 * that receives the channel adapter.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;

public abstract class SsjjFNSpecialAdapter {

    public abstract boolean isSurportApi(String api);

    public void init(Activity activity, SsjjFNAdapter adapter) {
    }

    public abstract void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener);

    /**
     * Case-insensitive membership test for isSurportApi; for example, isIn("Share", "share") is
     * true, and with no names it is false.
     */
    protected boolean isIn(String api, String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(api)) {
                return true;
            }
        }
        return false;
    }
}
