/*
 * Draws the ball as a view added straight onto the activity's decor view and turns touches into
 * Listener calls. A tap with no drag goes to ProviderCenter's fab to toggle the menu; a drag
 * streams target positions through onPositionChanged, and on release the ball is either dismissed
 * or sent to the nearer side edge. The Listener does the actual moving, so it must be set before
 * show or any touch.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.m4399.operate.provider.ProviderCenter;

/**
 * The ball on the activity's window: it places itself, reports drags, a drop at an edge (dock) or on
 * the bottom centre (dismiss), and a tap toggles the menu.
 */
class FloatBall extends FloatBallView {
    private boolean pinned;
    private Listener listener;
    /**
     * Offset from the finger to the ball's top-left corner, taken on ACTION_DOWN, so a later raw
     * position minus it gives the ball's new corner.
     */
    private float downX, downY;
    /**
     * Sticky for one gesture: once movement passes the touch slop it stays true until the next
     * ACTION_DOWN.
     */
    private boolean dragged;

    FloatBall(Context context, BallStyle style) {
        super(context, style);
    }

    int getBallX() {
        return (int) getX();
    }

    int getBallY() {
        return (int) getY();
    }

    void moveTo(int x, int y) {
        setX(x);
        setY(y);
    }

    boolean isPinned() {
        return pinned;
    }

    void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Puts the ball on the activity's window, first at the left edge a third of the way down. */
    void create() {
        // Adds the view only once; calling create again on an attached ball keeps its place and
        // only re-pins it.
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // X keeps its default of 0, so the first spot is the left edge; e.g. a 1920-pixel-tall
            // screen puts the top at y = 640.
            setY(getResources().getDisplayMetrics().heightPixels / 3f);
        }
        pinned = true;
    }

    void show() {
        setVisibility(VISIBLE);
        listener.onReady();
    }

    void refresh() {
        invalidate();
    }

    void reset() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    void setHighlighted(boolean highlighted) {
        // Full alpha when highlighted, otherwise 178 of 255, about 70 percent opaque.
        setBallAlpha(highlighted ? 255 : 178);
    }

    void setAnimating(boolean animating) {
        // Only called on a ball that is GONE or being removed: nothing to animate.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Target top-left corner for the finger's current raw position; on ACTION_DOWN it is
        // unused, since the offsets are only being taken there.
        int x = (int) (event.getRawX() - downX), y = (int) (event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sum of horizontal and vertical distance between the target corner and the ball's
                // current corner, compared with the scaled touch slop; e.g. with a slop of 16,
                // moving 10 right and 10 down gives 20 and starts the drag.
                dragged |= Math.abs(x - getX()) + Math.abs(y - getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragged) {
                    listener.onPositionChanged(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // No drag means a tap, so the menu toggles and the ball stays where it is.
                if (!dragged) {
                    ProviderCenter.getInstance().getFab().toggleMenu();
                } else {
                    View parent = (View) getParent();
                    int size = getBallSize(), w = parent.getWidth(), h = parent.getHeight();
                    // Dismiss zone: the ball's centre within one ball size of the parent's
                    // horizontal middle and its bottom inside the last ball size of the parent;
                    // e.g. w 1080, h 1920, size 120, x 500, y 1700 gives |560 - 540| = 20 < 120
                    // and 1820 > 1800, so dismissed.
                    if (Math.abs(x + size / 2 - w / 2) < size && y + size > h - size) {
                        listener.onBallDismissed();
                    } else {
                        // Snaps to the side its centre is on: with the numbers above but y 900,
                        // centre 560 is not below 540, so x becomes 1080 - 120 = 960.
                        listener.onPositionChanged(x + size / 2 < w / 2 ? 0 : w - size, y);
                    }
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, are not consumed and leave dragged as it was.
        return false;
    }

    interface Listener {
        void onReady();

        void onBallDismissed();

        void onPositionChanged(int posX, int posY);

        void updateTip();
    }
}
