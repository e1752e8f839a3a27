/*
 * Base for the SDK's dialogs: a Builder gathers layout and width resource ids, title and button
 * texts, and click listeners, and the dialog reads them when it is created. onCreate asks
 * createView for the content, makes the window background transparent, sizes the window, then
 * calls initView. Subclasses change createView to wrap the content and initView to bind views.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.m4399.operate.support.Res;

/** The SDK dialog base: content, width, title and buttons come from the Builder. */
public abstract class AbsDialog extends Dialog {
    public static class Builder {
        /**
         * Resource ids; 0 leaves them unset.
         */
        int layout, width;
        String title, positiveText, negativeText;
        DialogInterface.OnClickListener positive, negative;

        public Builder layout(int layoutRes) {
            layout = layoutRes;
            return this;
        }

        public Builder width(int dimenRes) {
            width = dimenRes;
            return this;
        }

        public Builder title(int stringRes) {
            // The string resource is resolved now, through the app context.
            return title(Res.getString(stringRes));
        }

        public Builder title(String text) {
            title = text;
            return this;
        }

        public Builder positiveButton(int stringRes, DialogInterface.OnClickListener l) {
            return positiveButton(Res.getString(stringRes), l);
        }

        public Builder positiveButton(String text, DialogInterface.OnClickListener l) {
            positiveText = text;
            positive = l;
            return this;
        }

        public Builder negativeButton(int stringRes, DialogInterface.OnClickListener l) {
            return negativeButton(Res.getString(stringRes), l);
        }

        public Builder negativeButton(String text, DialogInterface.OnClickListener l) {
            negativeText = text;
            negative = l;
            return this;
        }
    }

    /**
     * Shared with subclasses, which read its fields while building their views.
     */
    protected final Builder builder;

    protected AbsDialog(Activity activity, Builder builder) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());
        Window window = getWindow();
        // Only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A width id of 0 wraps the content; any other id is read as a dimension in pixels, e.g. a
        // 300dp dimen at density 3 gives 900. Height always wraps.
        window.setLayout(builder.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : getContext().getResources().getDimensionPixelSize(builder.width), ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    View createView() {
        // This base form needs a nonzero layout id.
        return getLayoutInflater().inflate(builder.layout, null);
    }

    /** Binds the views; called from onCreate, after the subclass constructor has run. */
    protected void initView() {
    }
}
