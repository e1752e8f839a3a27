/*
 * Routes a tapped label link: an http or https link opens in OperateActivity through
 * HtmlFullScreenFragment54, and any other scheme goes out as an ACTION_VIEW intent.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.support.ActivityExt;

public class ActivityTools {
    /** A label link: web links open in-app, others go to the app that handles them. */
    public static void handleLink(Activity activity, DialogInterface dialog, String link) {
        if (link.startsWith("customonclick:")) link = link.substring("customonclick:".length());
        if (link.startsWith("http://") || link.startsWith("https://")) {
            HtmlFullScreenFragment54.create().url(link).start(activity, OperateActivity.class);
        } else {
            // A non-web scheme is parsed into an ACTION_VIEW intent for whatever app handles it.
            ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public static void openLink(Activity activity, DialogInterface dialog, String link) {
        handleLink(activity, dialog, link);
    }
}
