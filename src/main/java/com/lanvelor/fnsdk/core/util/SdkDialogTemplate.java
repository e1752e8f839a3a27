package com.lanvelor.fnsdk.core.util;

import android.app.Dialog;
import android.content.Context;

/** A dialog with a frame as its content; back closes it, and a dismiss releases it. */
public abstract class SdkDialogTemplate {

    final Context context;
    Dialog dialog;

    public SdkDialogTemplate(Context context) {
        this.context = context;
    }

    public void show() {
        dialog = SdkDialog.create(context, 0, new TemplateDialogCallback(this));
        dialog.setContentView(new TemplateFrameLayout(this, context));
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
