package cn.m4399.operate.extension.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
    private ValueAnimator animator;
    private float downX, downY;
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
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (getBallY() == 0) {
                setY(getResources().getDisplayMetrics().heightPixels / 3f);
            }
        }
        pinned = true;
    }

    void show() {
        setVisibility(VISIBLE);
        post(() -> {
            if (listener != null && getParent() != null) {
                listener.updateTip();
                listener.onPositionChanged(getBallX(), getBallY());
                listener.onReady();
            }
        });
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
        setBallAlpha(highlighted ? 255 : 178);
    }

    /** Slides the ball half out over its nearest window edge, or puts it back. */
    void setAnimating(boolean animating) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animating) {
            setOffset(0, NO_OFFSET);
            return;
        }
        View parent = (View) getParent();
        int half = getBallSize() / 2, cx = getBallX() + half, cy = getBallY() + half;
        int[] distance = {cx, parent == null ? cx : parent.getWidth() - cx, cy, parent == null ? cy : parent.getHeight() - cy};
        side = SIDE_LEFT;
        for (int s = SIDE_RIGHT; s <= SIDE_BOTTOM; s++) {
            if (distance[s - 1] < distance[side - 1]) {
                side = s;
            }
        }
        animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(a -> setOffset(0, (float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.updateTip();
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) (event.getRawX() - downX), y = (int) (event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                dragged = false;
                setOffset(0, NO_OFFSET);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.abs(x - getX()) + Math.abs(y - getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragged && listener != null) {
                    listener.onPositionChanged(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                View parent = (View) getParent();
                if (!dragged) {
                    ProviderCenter.getInstance().getFab().toggleMenu();
                } else if (listener != null && parent != null) {
                    int size = getBallSize(), w = parent.getWidth(), h = parent.getHeight();
                    if (Math.abs(x + size / 2 - w / 2) < size && y + size > h - size) {
                        listener.onBallDismissed();
                    } else {
                        listener.onPositionChanged(x + size / 2 < w / 2 ? 0 : w - size, y);
                    }
                }
                return true;
        }
        return false;
    }

    interface Listener {
        void onReady();

        void onBallDismissed();

        void onPositionChanged(int posX, int posY);

        void updateTip();
    }
}
