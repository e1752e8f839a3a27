/*
 * Lists SDK integration issues in a dialog whose title, message and base url come from a
 * LintNotice. Each issue becomes an underlined row that opens the link built by issue.toUrl(url)
 * when tapped. The confirm button only dismisses the dialog.
 */
package cn.m4399.operate.initilize;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.provider.InitConfigModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

import java.util.List;

/**
 * The issues list and the notice fields are captured in the constructor and read only when
 * initView builds the rows.
 */
class InitIssuesDialog extends ActionDialog {
    private final List<LintResult.LintIssue> issues;
    private final String url;
    private final String message;

    public InitIssuesDialog(Activity activity, List<LintResult.LintIssue> issues, InitConfigModel.LintNotice notice) {
        super(activity, new AbsDialog.Builder()
                .title(notice.title)
                .width(Res.dimen("m4399_dialog_width_medium"))
                .layout(Res.layout("m4399_ope_init_issues_dialog"))
                .positiveButton(Res.string("m4399_action_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }));
        this.issues = issues;
        this.message = notice.message;
        this.url = notice.url;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(Res.id("m4399_ope_lint_issues_message"))).setText(message);

        ViewGroup ll_issues = findViewById(Res.id("m4399_ope_init_issues_container"));
        // One item view is inflated and added per issue, in list order. An empty list leaves the
        // container empty while the message is still shown.
        for (final LintResult.LintIssue issue : issues) {
            TextView textView = (TextView) AlContext.inflate(Res.layout("m4399_ope_init_issue_item"));
            // setPaintFlags replaces the whole flag set with the underline flag alone; it does not
            // add to the existing flags.
            textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.setText(issue.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URI built by the issue from the base url is opened with ACTION_VIEW, so
                    // any activity that can view it handles the tap.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(issue.toUrl(url)));
                    ActivityExt.start(intent);
                }
            });
            ll_issues.addView(textView);
        }
    }
}
