/*
 * Reads the channel code from the application's meta-data when init runs and serves it afterwards;
 * before init, or when the key is missing, the code is the empty string.
 */
package cn.m4399.operate.provider;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.support.AlContext;

/** The distribution channel from the app's meta-data "m4399channel", "" when absent. */
class ChannelInfo {
    private String code = "";

    void init() {
        // A failed package lookup is ignored and leaves the code as it was.
        try {
            ApplicationInfo info = AlContext.appContext().getPackageManager()
                    .getApplicationInfo(AlContext.appContext().getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data may hold a number or a string, so toString turns e.g. an integer 1001 into
            // "1001".
            Object value = info.metaData == null ? null : info.metaData.get("m4399channel");
            code = value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    String getChannelCode() {
        return code;
    }
}
