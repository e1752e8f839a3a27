/*
 * Builds a dialog frame from a named layout holding the title, the builder's layout placed in the
 * content slot, and positive and negative buttons. Each text view is hidden when its text is
 * empty, so unset parts take no room.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/** A frame with an optional title, the builder's layout and optional positive/negative buttons. */
public class ActionDialog extends AbsDialog {
    public ActionDialog(Activity activity, AbsDialog.Builder builder) {
        super(activity, builder);
    }

    @Override
    View createView() {
        View frame = getLayoutInflater().inflate(Res.layout("m4399_ope_support_action_dialog"), null);
        show(frame, "m4399_ope_support_title", builder.title);
        // With layout 0 the content slot stays empty.
        if (builder.layout != 0) {
            ViewGroup content = frame.findViewById(Res.id("m4399_ope_support_content"));
            // Inflated with content as parent, so it is attached there.
            getLayoutInflater().inflate(builder.layout, content);
        }
        button(frame, "m4399_ope_support_positive", builder.positiveText,
                builder.positive, DialogInterface.BUTTON_POSITIVE);
        button(frame, "m4399_ope_support_negative", builder.negativeText,
                builder.negative, DialogInterface.BUTTON_NEGATIVE);
        return frame;
    }

    /** Shows text in the view with that id name, or hides the view when the text is empty. */
    static TextView show(View frame, String id, CharSequence text) {
        TextView view = frame.findViewById(Res.id(id));
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    private void button(View frame, String id, String text, DialogInterface.OnClickListener l, int which) {
        // The click reports this dialog and the button constant to the listener but does not
        // dismiss; closing is left to the listener.
        show(frame, id, text).setOnClickListener(v -> {
            if (l != null) {
                l.onClick(this, which);
            }
        });
    }
}
