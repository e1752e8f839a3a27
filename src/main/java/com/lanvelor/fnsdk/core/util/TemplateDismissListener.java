/*
 * Passes the dialog's dismiss event on to SdkDialogTemplate.handleDismiss, so the template can
 * react when it closes.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.DialogInterface;

class TemplateDismissListener implements DialogInterface.OnDismissListener {

    final SdkDialogTemplate template;

    TemplateDismissListener(SdkDialogTemplate template) {
        this.template = template;
    }

    public void onDismiss(DialogInterface dialog) {
        template.handleDismiss();
    }
}
