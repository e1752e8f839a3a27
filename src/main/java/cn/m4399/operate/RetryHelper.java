/*
 * Checks connectivity once and answers the listener on the spot: OK when a network is available,
 * otherwise a toast with the no-connection text followed by NETWORK_ERROR.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

/** A retry goes ahead only with a connection; without one it says so and reports a failure. */
public class RetryHelper {
    public static void prepare(AlListener<Void> listener) {
        if (AlChecker.isNetworkValid()) {
            listener.onFinished(AlResult.OK);
        } else {
            ActivityExt.toast(Res.string("m4399_network_error_no_connection"));
            listener.onFinished(AlResult.NETWORK_ERROR);
        }
    }
}
