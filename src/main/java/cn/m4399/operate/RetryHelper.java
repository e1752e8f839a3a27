package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

/** A retry goes ahead only with a connection; without one it says so and reports a failure. */
public class RetryHelper {
    public static void prepare(AlListener<Void> listener) {
        ConnectivityManager cm = (ConnectivityManager) AlContext.appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onFinished(AlResult.OK);
        } else {
            ActivityExt.toast(Res.string("m4399_network_error_no_connection"));
            listener.onFinished(AlResult.NETWORK_ERROR);
        }
    }
}
