/*
 * Passes the dialog's back press on to SdkDialogTemplate.handleBackPressed.
 */
package com.lanvelor.fnsdk.core.util;

class TemplateDialogCallback implements SdkDialog.BackPressCallback {

    final SdkDialogTemplate template;

    TemplateDialogCallback(SdkDialogTemplate template) {
        this.template = template;
    }

    public void onBackPressed() {
        template.handleBackPressed();
    }
}
