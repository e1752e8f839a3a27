/*
 * Channel adapter base; SsjjFNSDK.init starts it with the activity and listener.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;

public abstract class SsjjFNAdapter {

    public abstract void init(Activity activity, SsjjFNListener listener);
}
