/*
 * Runs the upgrade flow in two calls: check posts the common request parameters to the upgrade
 * endpoint and hands the parsed UpgradeResult to the listener, and prompt shows a given result as
 * a dialog on ProviderCenter's current activity. The caller's onDismiss is the one place to
 * continue afterwards, since both buttons end by dismissing.
 */
package cn.m4399.operate.main.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;

/** Asks the upgrade server for a newer build (10501: none) and offers its download. */
public class UpgradeManager {
    static final String URL = "https://api.operate.example/openapiv2/upgrade.html";

    public static void check(AlListener<UpgradeResult> listener) {
        // Replies are parsed as UpgradeResult, whose isSuccess and parse define what counts as
        // success and what is read.
        Request.post().api(URL).body(ProviderCenter.getInstance().getParams()).execute(UpgradeResult.class, listener);
    }

    /** Download hands the url to a browser or store; closing the dialog either way calls onDismiss. */
    public static void prompt(final UpgradeResult result, DialogInterface.OnDismissListener onDismiss) {
        ConfirmDialog dialog = new ConfirmDialog(ProviderCenter.getInstance().getActivity(), new AbsDialog.Builder()
                .title(Res.string("m4399_ope_upgrade_title"))
                .positiveButton(Res.string("m4399_ope_upgrade_download"), (d, w) -> {
                    // Uses the url as given; ActivityExt.start logs and returns false when no
                    // activity can take it.
                    ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse(result.url)));
                    d.dismiss();
                })
                .negativeButton(Res.string("m4399_ope_upgrade_later"), (d, w) -> d.dismiss()),
                result.versionName + "\n" + result.message);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
