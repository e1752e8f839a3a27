/*
 * An invisible view that fills the decor view. It reports its laid-out size, its window regaining
 * focus and configuration changes to a Callback, which the ball's presenter uses to position and
 * refresh the ball.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

/**
 * An invisible full-size view on the activity's window that reports its size and the window's
 * resumes to the ball's presenter; it takes no touches.
 */
class FabContainer extends View {
    private Callback callback;

    FabContainer(Activity activity) {
        super(activity);
    }

    /**
     * Adds the view only when it has no parent, so repeated calls neither add it twice nor replace
     * the callback.
     */
    void attach(Callback callback) {
        if (getParent() == null) {
            this.callback = callback;
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void detach() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Reports the full width and height, for example 1080 by 2340, each time the view is laid
        // out. attach must have run first, because the callback is used without a null check.
        callback.onLayout(right - left, bottom - top);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Only gaining focus counts as a resume; losing focus reports nothing.
            callback.onWindowResumed(getContext(), false);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change, such as a rotation, is reported as a resume with confChanged set
        // to true.
        callback.onWindowResumed(getContext(), true);
    }

    interface Callback {
        void onLayout(int width, int height);

        void onWindowResumed(Context context, boolean confChanged);
    }
}
