/*
 * Adds a message text to ActionDialog's frame; without a message its view is hidden.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.view.View;

/** A message under the title with the builder's buttons; only a button closes it. */
public class ConfirmDialog extends ActionDialog {
    private final CharSequence message;

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder) {
        this(activity, builder, (CharSequence) null);
    }

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder, int messageRes) {
        // The resource is read through the activity at construction.
        this(activity, builder, activity.getString(messageRes));
    }

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder, CharSequence message) {
        super(activity, builder);
        this.message = message;
        // The back key and outside touches no longer cancel it.
        setCancelable(false);
    }

    @Override
    View createView() {
        // message is already set here, because createView runs from onCreate, after the
        // constructor.
        View frame = super.createView();
        show(frame, "m4399_ope_support_message", message);
        return frame;
    }
}
