/*
 * Keeps one udid in memory, loaded from SdkPreference by init and written back by save; it is the
 * empty string before init or when none was stored.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.support.persist.SdkPreference;

/** A udid handed to the SDK from outside, kept in the preferences. */
class UdidHolder {
    private static final String KEY = "key_udid";
    private String udid = "";

    void init() {
        udid = SdkPreference.get(KEY, "");
    }

    String getUdid() {
        return udid;
    }

    void save(String udid) {
        this.udid = udid;
        SdkPreference.set(KEY, udid);
    }
}
