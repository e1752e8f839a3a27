/*
 * A single shared instance that writes failed HTTP statuses and web view error codes as warnings
 * through AlContext.supportLog.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.support.AlContext;

/** Where failed page loads are reported; it logs them. */
public class NetworkContext {
    private static final NetworkContext RECOVERY = new NetworkContext();

    public static NetworkContext recovery() {
        return RECOVERY;
    }

    public void reportHttp(String url, int statusCode) {
        // Arguments follow the pattern order: code first, then url.
        AlContext.supportLog.w("http status {0}: {1}", statusCode, url);
    }

    public void reportWebView(String url, int errorCode) {
        AlContext.supportLog.w("web view error {0}: {1}", errorCode, url);
    }
}
