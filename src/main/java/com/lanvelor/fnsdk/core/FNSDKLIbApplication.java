/*
 * Application subclass whose only job is to fill FNInfo's app values when the process starts.
 */
package com.lanvelor.fnsdk.core;

import android.app.Application;

public class FNSDKLIbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FNInfo.init(this);
    }
}
