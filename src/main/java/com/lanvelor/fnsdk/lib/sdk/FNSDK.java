/*
 * Static shortcuts for the game that route through the SsjjFNSDK singleton. invoke always uses the
 * activity stored by SsjjFNSDK.init, so before init that activity is null.
 */
package com.lanvelor.fnsdk.lib.sdk;

import android.app.Activity;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

/** Static facade over SsjjFNSDK for the game activity given at SDK init. */
public class FNSDK {

    public static Activity getActivity() {
        return SsjjFNSDK.getInstance().getActivity();
    }

    public static void invoke(String func, FNParam param, SsjjFNListener listener) {
        SsjjFNSDK.getInstance().invoke(getActivity(), func, param, listener);
    }
}
