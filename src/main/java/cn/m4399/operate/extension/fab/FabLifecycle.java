/*
 * Declares the command set a per-activity ball answers: activity lifecycle hooks, start and
 * destroy, a readiness query, status display with or without a Detail, touch enabling, a ready
 * Listener and usage-time updates driven by start and resumed flags.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;

/**
 * Commands through which FabController drives the ball of one activity.
 */
interface FabLifecycle {
    void onActivityCreated(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onResume();

    void onStop();

    void start();

    void destroy();

    boolean isBallReady();

    void showStatus(FabEvents.Status status);

    void showStatus(FabEvents.Status status, FabEvents.Detail detail);

    void setBallTouchable(boolean touchable);

    void setListener(FabEvents.Listener listener);

    void updateUsageTime(boolean start, boolean resumed);
}
