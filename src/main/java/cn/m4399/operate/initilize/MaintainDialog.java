/*
 * Builds the maintenance notice as a ConfirmDialog whose builder gets its title and buttons before
 * the superclass constructor runs. A confirm button always closes it; a details button appears
 * only with a url and opens it through ActivityExt before closing.
 */
package cn.m4399.operate.initilize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/** The server-maintenance notice; "details" opens its url in a browser. Both buttons close it. */
class MaintainDialog extends ConfirmDialog {
    MaintainDialog(Activity activity, String title, String message, String url) {
        super(activity, buttons(new AbsDialog.Builder().title(title), url), message);
    }

    /**
     * Static because it runs inside the super(...) argument list, where no instance method may be
     * called yet.
     */
    private static AbsDialog.Builder buttons(AbsDialog.Builder builder, final String url) {
        builder.positiveButton(Res.string("m4399_action_confirm"), (d, w) -> d.dismiss());
        // A null or empty url leaves the dialog with the confirm button alone.
        if (!TextUtils.isEmpty(url)) {
            builder.negativeButton(Res.string("m4399_ope_maintain_details"), (d, w) -> {
                ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                d.dismiss();
            });
        }
        return builder;
    }
}
