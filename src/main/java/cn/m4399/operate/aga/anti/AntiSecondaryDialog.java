/*
 * Shows the type-4 window: the title, the body and a clickable account label come from a
 * SecondaryWindowModel, and the close icon and the account label run listeners the caller
 * supplies. It extends CloseDialog, so back presses and outside taps do not close it. The setters
 * only store the listeners and onCreate reads them once, so both must be set before the dialog is
 * first shown.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.SecondaryWindowModel;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;

/** The type-4 window shown in place of AgaDialog: a notice, an account switch and close. */
class AntiSecondaryDialog extends CloseDialog {
    /**
     * Read only in onCreate. Its title, content and account fields fill the three views.
     */
    private final SecondaryWindowModel config;
    private View.OnClickListener closeListener, accountClickListener;

    AntiSecondaryDialog(Activity activity, SecondaryWindowModel config) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_anti_secondary_dialog"))
                .width(Res.dimen("m4399_ope_dialog_width_304")));
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so that CloseDialog's dismiss handler is installed; the close-icon line below
        // then replaces it.
        super.onCreate(savedInstanceState);
        AlignTextView title = findViewById(Res.id("m4399_ope_id_atv_title"));
        // An empty title hides the title view instead of leaving a blank gap, because
        // AlignTextView goes GONE on empty HTML.
        title.setHtmlText(config.title, Res.color("m4399_ope_color_333333"), 3f, 15);
        AlignTextView content = findViewById(Res.id("m4399_ope_id_atv_content"));
        content.setHtmlText(config.content, Res.color("m4399_ope_color_333333"), 2f, 13);
        TextView account = findViewById(Res.id("m4399_ope_id_tv_account"));
        account.setText(config.account);
        account.setOnClickListener(accountClickListener);
        // Replaces the dismiss handler from CloseDialog.onCreate on the same view id, so a tap on
        // the icon runs only closeListener.
        findViewById(Res.id("m4399_ope_id_iv_close")).setOnClickListener(closeListener);
    }

    AntiSecondaryDialog setCloseListener(View.OnClickListener l) {
        closeListener = l;
        return this;
    }

    AntiSecondaryDialog setAccountClickListener(View.OnClickListener l) {
        accountClickListener = l;
        return this;
    }
}
