/*
 * Posts the name and ID number, together with the shared platform params and the signed-in user's
 * state, to the real-name service. It hands the reply to the caller first. Only on success does it
 * fetch the window label through AntiAuthLauncher and toast its "text" field.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Map;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

/** Submits name and ID number to the real-name service; on success toasts the "done" label. */
final class RealNameAuth {
    static class Result extends JSONModel {
    }

    static void submit(Activity activity, String name, String idNumber, DialogInterface host,
                       Map<String, String> extra, AlListener<Result> listener) {
        Map<String, String> params = ProviderCenter.getInstance().getParams();
        // Adds the signed-in user's state to the request alongside the shared params.
        params.put("state", ProviderCenter.getInstance().getUserModel().state);
        params.put("name", name);
        params.put("idNumber", idNumber);
        Request.post().api("https://api.operate.example/openapiv2/realname.html").body(params)
                .execute(Result.class, result -> {
                    // The caller always gets the reply, success or not, before any toast is
                    // attempted.
                    listener.onFinished(result);
                    if (result.success()) {
                        // On a success reply, the label fetch runs after the caller has been
                        // notified; if that fetch fails, no toast is shown.
                        AntiAuthLauncher.fetchWindowLabel(ok -> {
                            if (ok.success()) ActivityExt.toast(ok.data().json().optString("text"));
                        });
                    }
                });
    }
}
