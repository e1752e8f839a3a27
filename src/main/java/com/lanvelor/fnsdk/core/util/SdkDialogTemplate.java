/*
 * Base for SDK dialogs. show builds a fresh dialog each time, puts the subclass view from
 * onCreateView inside a TemplateFrameLayout, and attaches a back-press callback and a dismiss
 * listener, each built with this template. show must run before handleBackPressed, which uses the
 * dialog; handleDismiss clears the reference so the next show starts fresh.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog with a frame as its content; back closes it, and a dismiss releases it. */
public abstract class SdkDialogTemplate {

    final Context context;
    Dialog dialog;

    public SdkDialogTemplate(Context context) {
        this.context = context;
    }

    public void show() {
        // Theme 0 asks the platform for the default dialog theme.
        dialog = SdkDialog.create(context, 0, new TemplateDialogCallback(this));
        TemplateFrameLayout frame = new TemplateFrameLayout(this, context);
        frame.addView(onCreateView(context));
        dialog.setContentView(frame);
        dialog.setOnDismissListener(new TemplateDismissListener(this));
        dialog.show();
    }

    /** The dialog's own content, put into the frame. */
    protected abstract View onCreateView(Context context);

    protected void handleBackPressed() {
        dialog.dismiss();
    }

    protected void handleDismiss() {
        dialog = null;
    }
}
