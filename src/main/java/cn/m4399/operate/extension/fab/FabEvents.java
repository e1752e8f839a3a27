/*
 * Groups the small types the ball code passes around: Args carries an activity with its logo style
 * and dot colour, Status with Detail decide the tip's text, and Listener reports when the ball is
 * ready.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;

/**
 * Types around one activity's ball: what it is built from, what its tip shows, who hears it is ready.
 */
class FabEvents {
    enum Status { HIDDEN, SHOWN }

    static class Args {
        Activity activity;
        int logoStyle;
        int dotColor;
    }

    /** The tip's text, shown with {@link Status#SHOWN}. */
    static class Detail {
        final String text;

        Detail(String text) {
            this.text = text;
        }
    }

    interface Listener {
        void onReady();
    }
}
