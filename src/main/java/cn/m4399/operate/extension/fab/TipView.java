/*
 * Shows a small red text bubble on the activity's decor view, kept beside the ball. Position and
 * text are set separately: the coordinate update needs the ball's corner and size, the status
 * update picks the text, and moveTo reuses the last size given.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The status bubble beside the ball, on the side away from the nearer edge.
 */
class TipView extends TextView {
    private int ballSize;

    TipView(Activity activity) {
        super(activity);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setBackgroundColor(Color.parseColor("#FE4E5A"));
    }

    void show() {
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
    }

    void update(int ballX, int ballY, int ballSize) {
        this.ballSize = ballSize;
        View parent = (View) getParent();
        // Left when the ball's centre is left of the parent's middle, or when the tip has no
        // parent yet; e.g. ballX 100, size 120 in a 1080-wide parent gives 160 < 540, so the tip
        // sits at x 220.
        boolean left = parent == null || ballX + ballSize / 2 < parent.getWidth() / 2;
        // On the right-hand side the tip ends at the ball's left edge, so it uses its own current
        // width, which is 0 before the first layout.
        setX(left ? ballX + ballSize : ballX - getWidth());
        setY(ballY);
    }

    void update(FabEvents.Status status, FabEvents.Detail detail) {
        // Any status but SHOWN, or a null detail, clears the text.
        setText(status == FabEvents.Status.SHOWN && detail != null ? detail.text : "");
    }

    void moveTo(int x, int y) {
        // Uses the size from the last coordinate update, 0 if there was none.
        update(x, y, ballSize);
    }
}
