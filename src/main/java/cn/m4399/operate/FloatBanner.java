/*
 * Wraps a PopupWindow that sizes to its content unless a width is set, and shows it centred
 * horizontally at the top of an activity's decor view. Callers set the content, anchor, offset and
 * duration before show; show places the popup and schedules its own dismissal on the decor view's
 * message queue.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A banner floating at the top of an activity, gone after its duration. */
public class FloatBanner {
    private final PopupWindow popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private int anchorY, topOffset;
    private long duration;

    public static FloatBanner create() {
        return new FloatBanner();
    }

    public void setContentView(View view) {
        popup.setContentView(view);
    }

    public void setAnchorAndDuration(int anchorY, long durationMs) {
        this.anchorY = anchorY;
        this.duration = durationMs;
    }

    public FloatBanner setWidth(int px) {
        popup.setWidth(px);
        return this;
    }

    public FloatBanner setTopOffset(int px) {
        topOffset = px;
        return this;
    }

    public void setTouchable(boolean touchable) {
        popup.setTouchable(touchable);
    }

    public void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The vertical offset is the anchor plus the top offset, e.g. anchor 40 and offset 24
        // place the popup 64 px below the top.
        popup.showAtLocation(root, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorY + topOffset);
        // The delay is in milliseconds; a zero duration dismisses the popup as soon as the queue
        // reaches the posted task.
        root.postDelayed(popup::dismiss, duration);
    }
}
