/*
 * FrameLayout that keeps a reference to its SdkDialogTemplate; its window-focus override only
 * calls the superclass.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;
import android.widget.FrameLayout;

class TemplateFrameLayout extends FrameLayout {

    final SdkDialogTemplate template;

    TemplateFrameLayout(SdkDialogTemplate template, Context context) {
        super(context);
        this.template = template;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
