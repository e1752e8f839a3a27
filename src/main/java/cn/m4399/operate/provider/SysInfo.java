/*
 * Reads the device's ANDROID_ID when init is called and returns it from getMockSmDefault; until
 * init runs the value is null.
 */
package cn.m4399.operate.provider;

import android.provider.Settings;

import cn.m4399.operate.support.AlContext;

/** Privacy-sensitive device identity, read only after the player's agreement. */
class SysInfo {
    private String smId;

    void init() {
        smId = Settings.Secure.getString(AlContext.appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    String getMockSmDefault() {
        return smId;
    }
}
