/*
 * Compares the names the installed package declares, its requested permissions and its activities,
 * with the server's list of required names, logs each outcome, and opens InitIssuesDialog for the
 * misses when a notice is present. check needs the activity only for that dialog; the rules object
 * is given once at construction and read on every check.
 */
package cn.m4399.operate.initilize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.provider.InitConfigModel;
import cn.m4399.operate.support.Res;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the app's manifest against the server's sdk_check: {"required": [permission or activity names],
 * "notice": {title, message, url}}. Missing names are listed in InitIssuesDialog.
 */
class LintResult {
    private final Context context;
    private final boolean debug;
    private final JSONObject rules;

    static class LintIssue {
        final String text;
        /**
         * The name that was missing, kept to build the help link in toUrl.
         */
        private final String key;

        LintIssue(String key) {
            this.key = key;
            // Dialog text: the localised prefix followed directly by the missing name.
            text = Res.getString(Res.string("m4399_ope_lint_missing")) + key;
        }

        String toUrl(String baseUrl) {
            // Example: base url u and key k give u#k, pointing at that entry on the help page.
            return baseUrl + "#" + key;
        }
    }

    LintResult(Context appContext, boolean debug, JSONObject lintInfo) {
        context = appContext;
        this.debug = debug;
        rules = lintInfo;
    }

    void check(Activity activity) {
        List<String> declared = new ArrayList<>();
        try {
            // One lookup fetches both activities and requested permissions for this app's own
            // package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
            // Activity names are compared exactly as the package manager gives them, so a required
            // entry must use the same fully qualified form.
            for (ActivityInfo a : info.activities == null ? new ActivityInfo[0] : info.activities) {
                declared.add(a.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure declared stays empty, so every required name is then reported as missing.
            Initializer.logger.e("sdk check: {0}", e);
        }
        List<LintIssue> issues = new ArrayList<>();
        JSONArray required = rules.optJSONArray("required");
        // A missing or non-array required key means no checks and no dialog.
        for (int i = 0; required != null && i < required.length(); i++) {
            if (!declared.contains(required.optString(i))) {
                issues.add(new LintIssue(required.optString(i)));
                Initializer.logger.w("sdk check: {0} is not declared", required.optString(i));
            } else if (debug) {
                // Names that pass are logged only in debug mode.
                Initializer.logger.v("sdk check: {0} ok", required.optString(i));
            }
        }
        JSONObject n = rules.optJSONObject("notice");
        // The dialog needs at least one miss and a notice object; misses without a notice are only
        // logged.
        if (!issues.isEmpty() && n != null) {
            InitConfigModel.LintNotice notice = new InitConfigModel.LintNotice();
            notice.title = n.optString("title");
            notice.message = n.optString("message");
            notice.url = n.optString("url");
            new InitIssuesDialog(activity, issues, notice).show();
        }
    }
}
