package cn.m4399.operate.provider;

import android.provider.Settings;

import cn.m4399.operate.support.AlContext;

/** Privacy-sensitive device identity, read only after the player's agreement. */
class SysInfo {
    private String smId = "";

    void init() {
        String id = Settings.Secure.getString(AlContext.appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        smId = id == null ? "" : id;
    }

    String getMockSmDefault() {
        return smId;
    }
}
