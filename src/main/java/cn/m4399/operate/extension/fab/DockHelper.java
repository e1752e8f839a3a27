/*
 * Keeps the window size and the ball's last position, and on updateDock decides whether the ball
 * touches any window edge.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;

/**
 * Tells whether the ball touches an edge of the window it is laid out in.
 */
class DockHelper {
    private final int ballSize;
    private int width, height, x, y;
    private boolean docked;

    DockHelper(Activity activity) {
        // The ball is 52dp, converted to pixels; at density 3 that is 156 px.
        ballSize = (int) (52 * activity.getResources().getDisplayMetrics().density);
    }

    boolean isDocked() {
        return docked;
    }

    void release() {
        docked = false;
    }

    void updateDock() {
        // Stays undocked until a width has been laid out. With width 1080 and ballSize 156, x =
        // 924 or more counts as touching the right edge.
        docked = width > 0 && (x <= 0 || y <= 0 || x >= width - ballSize || y >= height - ballSize);
    }

    void prepare() {
        docked = false;
    }

    void layout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void onPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
