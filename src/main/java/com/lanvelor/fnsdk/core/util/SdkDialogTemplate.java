package com.lanvelor.fnsdk.core.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog built from a subclass's content in a frame; back closes it, and a dismiss releases it. */
public abstract class SdkDialogTemplate {

    final Context context;
    Dialog dialog;

    public SdkDialogTemplate(Context context) {
        this.context = context;
    }

    protected abstract View onCreateView(Context context);

    public void show() {
        TemplateFrameLayout frame = new TemplateFrameLayout(this, context);
        frame.addView(onCreateView(context));
        dialog = SdkDialog.create(context, 0, new TemplateDialogCallback(this));
        dialog.setContentView(frame);
        dialog.setOnDismissListener(new TemplateDismissListener(this));
        dialog.show();
    }

    protected void handleBackPressed() {
        dialog.dismiss();
    }

    protected void handleDismiss() {
        dialog = null;
    }
}
