/*
 * Manages one activity's floating ball, its container, dock helper, tip view and a menu that is
 * created on first use, and turns container and ball callbacks into tip, dock and menu updates.
 * The constructor returns early for an invalid activity and leaves every view field null. Only the
 * guarded methods tolerate that state. start() registers this object as both the container
 * callback and the ball listener, and the ball's pinned flag serves as the readiness gate. Usage
 * timing runs from onReady through markTimingStarted and markPaused to updateUsageTime, which
 * either folds a paused span into the total or reports the total, and destroy() reports it one
 * last time.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Stats;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.Device;

import org.json.JSONObject;

class FloatBallPresenter
    implements FabContainer.Callback, FloatBall.Listener, FabLifecycle {
    private FabContainer container;
    private FloatBall ball;
    private FloatMenu menu;
    private DockHelper dockHelper;
    private TipView tipView;

    private FabEvents.Listener listener;
    /**
     * Gates onReady. onWindowResumed clears it when the dock helper reports docked on a resume
     * without a configuration change, and sets it again 500 ms later.
     */
    private boolean enabled = true;

    /**
     * Stamped when onReady passes both gates. totalDuration holds spans folded in across pauses,
     * and timing must be true for a report to happen.
     */
    private long startTime;
    private long totalDuration;
    private boolean pendingResume;
    private boolean timing;

    /**
     * The activity's hashCode, or 0 when the constructor returned early.
     */
    private int activityId;

    FloatBallPresenter(FabEvents.Args args) {
        Activity activity = args.activity;

        // With an invalid activity every field stays null. start, updateTip, onLayout and the
        // other unguarded methods need a valid activity.
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        container = new FabContainer(activity);
        ball = FloatBallView.newBuilder(activity)
            .setLogoStyle(args.logoStyle)
            .setDotColor(args.dotColor)
            .build();

        activityId = activity.hashCode();
        dockHelper = new DockHelper(activity);
        tipView = new TipView(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        destroy();
    }

    int getActivityId() {
        return activityId;
    }

    Pair<Integer, Integer> getBallPosition() {
        return new Pair<>(ball.getBallX(), ball.getBallY());
    }

    boolean isMenuShown() {
        return FabState.isMenuShown();
    }

    /**
     * True after hideBall has set the ball to GONE while the dock helper still reports docked.
     */
    boolean isHiddenAtEdge() {
        return dockHelper != null &&
            dockHelper.isDocked() &&
            ball.getVisibility() == View.GONE;
    }

    boolean isGuideShown() {
        return FabState.isGuideShown();
    }

    boolean isBallVisible() {
        return isBallReady() && ball.getVisibility() == View.VISIBLE;
    }

    /**
     * Makes the next resumed usage update add the elapsed time to the total
     * instead of reporting it.
     *
     * @see #updateUsageTime(boolean, boolean)
     */
    public void markPaused() {
        pendingResume = true;
    }

    @Override
    public void destroy() {
        // Passing false/false takes the report branch, so a running session is recorded before the
        // views go away.
        updateUsageTime(false, false);

        if (ball != null) {
            ball.setAnimating(false);
            // Unpinning makes isBallReady false, so a later start() can create and show the ball
            // again.
            if (ball.isPinned()) {
                ball.setPinned(false);
            }
            ball.reset();
            dockHelper.release();
            tipView.hide();
            container.detach();
        }
        if (menu != null) {
            menu.hide();
        }

        Stats.record(130);
    }

    /**
     * Restore all view of ball that can be seen by user.
     *
     * @see #hideBall(boolean)
     */
    void restoreBall() {
        if (ball != null) {
            // Pins the ball first, then hideBall(false) sets it GONE and animating and refreshes
            // the dock. Only after that are the ball and tip made VISIBLE again.
            ball.setPinned(true);
            hideBall(false);
            ball.create();
            showViews();
        }
    }

    void showViews() {
        if (ball != null) {
            ball.setVisibility(View.VISIBLE);
            ball.show();
            ball.refresh();
            if (menu != null) {
                menu.hide();
            }
        }
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    void markTimingStarted() {
        timing = true;
    }

    @Override
    public void start() {
        // Once the ball is pinned, start does nothing. The pin is set by restoreBall or
        // hideBall(true) and cleared by destroy or onBallDismissed.
        if (ball.isPinned()) {
            return;
        }

        ball.create();
        container.attach(this);
        ball.setListener(this);
        ball.show();
    }

    @Override
    public boolean isBallReady() {
        return ball.isPinned();
    }

    @Override
    public void updateTip() {
        int ballX = ball.getBallX(), ballY = ball.getBallY();
        int ballSize = ball.getBallSize();
        tipView.update(ballX, ballY, ballSize);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onResume() {
        tipView.show();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onWindowResumed(Context context, boolean confChanged) {
        dockHelper.updateDock();

        // A fresh resume while docked disables onReady and records the docked state. A
        // configuration change leaves both alone.
        if (dockHelper.isDocked() && !confChanged) {
            enabled = false;
            FabState.markDocked(context);
        }

        Stats.record(1);

        // Re-enables the ready callback after a short delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                enabled = true;
            }
        }, 500L);
    }

    @Override
    public void showStatus(FabEvents.Status status) {
        showStatus(status, null);
    }

    @Override
    public void showStatus(FabEvents.Status status, FabEvents.Detail detail) {
        // Status is dropped until the ball is pinned. Once it is accepted, the tip is repositioned
        // from the ball's current coordinates.
        if (!isBallReady()) {
            return;
        }

        tipView.update(status, detail);

        updateTip();
    }

    @Override
    public void setBallTouchable(boolean touchable) {
        if (!isBallReady()) {
            return;
        }

        // The dot is shown exactly when the ball is touchable.
        ball.setDotShown(touchable);
    }

    void setBallHighlighted(boolean highlighted) {
        if (ball != null) {
            ball.setHighlighted(highlighted);
        }
    }

    /**
     * Set text on the bubble of the ball.
     *
     * @param text text to set.
     */
    public void setBallText(String text) {
        if (!isBallReady()) {
            return;
        }
        ball.setText(text);
    }

    /**
     * Hides the ball and its tip, and updates the dock state.
     *
     * @param effect {@code true} to also pin the ball.
     */
    void hideBall(boolean effect) {
        if (ball != null) {
            ball.setVisibility(View.GONE);
            if (effect) {
                ball.setPinned(true);
            }
            ball.setAnimating(true);
        }
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        if (dockHelper != null) {
            dockHelper.updateDock();
        }
    }

    @Override
    public void setListener(FabEvents.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady() {
        // Both a listener and the enabled gate are required. The clock starts here, but reporting
        // also needs markTimingStarted.
        if (listener != null && enabled) {
            updateUsageTime(true, false);
            listener.onReady();
        }
    }

    @Override
    public void updateUsageTime(boolean start, boolean resumed) {
        // The start branch only stamps the time and does not touch the timing flag.
        if (start) {
            startTime = System.currentTimeMillis();
            return;
        }
        if (!timing) {
            return;
        }

        long now = System.currentTimeMillis();
        // Example: startTime 1000, then markPaused, then a resumed call at 4000 adds 3000 to the
        // total and restarts the clock near 4000. A later plain call at 6000 reports 3000 + 2000 =
        // 5000.
        if (resumed && pendingResume) {
            totalDuration += now - startTime;
            startTime = System.currentTimeMillis();
            pendingResume = false;
        } else {
            JSONObject data = new JSONObject();
            try {
                // The duration is stored as a string.
                data.put("duration", String.valueOf(totalDuration + now - startTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Stats.record(73, data.toString());

            // The second record is written only when no pause is pending and nothing was
            // accumulated.
            if (!pendingResume && totalDuration <= 0) {
                Stats.record(72);
            }
            // Resets the session, so further calls do nothing until markTimingStarted runs again.
            totalDuration = 0;
            timing = false;
        }
    }


    @Override
    public void onLayout(int width, int height) {
        // The tip is hidden while the dock helper recomputes, and prepare must run before layout.
        tipView.hide();
        dockHelper.prepare();
        dockHelper.layout(width, height);
    }


    @Override
    public void onBallDismissed() {
        // Hiding goes through the provider's fab instance, and the local pin is cleared afterwards
        // so start() can run again.
        ProviderCenter.getInstance().getFab().hideBall(false);
        ball.setPinned(false);
    }

    @Override
    public void onPositionChanged(int posX, int posY) {
        // The tip, the ball and the dock tracking all move to the same coordinates.
        tipView.moveTo(posX, posY);
        ball.moveTo(posX, posY);
        dockHelper.onPosition(posX, posY);
    }

    /**
     * Checks whether a touch-down lands in the area around the ball.
     *
     * @param event motion event.
     */
    void onBallTouched(MotionEvent event) {
        // Only ACTION_DOWN is examined, and every other action falls through to break.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int touchX = (int) event.getRawX();
                int touchY = (int) event.getRawY();


                Pair<Integer, Integer> intPair = getBallPosition();
                Integer xInt = intPair.first;
                Integer yInt = intPair.second;
                // A null coordinate becomes 0, and a ball at (0,0) is treated as not placed, so
                // the touch is ignored.
                int x = (xInt == null ? 0 : xInt);
                int y = (yInt == null ? 0 : yInt);

                if (x == 0 && y == 0) {
                    return;
                }
                int ballWidth = ball.getBallSize();
                int ballHeight = ballWidth;

                AlLog.i("assist click ballX: %s, ballY: %s, ballSize: %s",
                        x, y, ballWidth);

                String Model = Device.Model;
                AlLog.e("operate:-- %s", Model);


                // The default hit-box extension is half the ball size.
                int offset = ballHeight / 2;


                // When notch compatibility is off and the device model is one of the listed ones,
                // the extension becomes |x| and y is made non-negative.
                if (!OperateCenter.getInstance().getConfig().compatNotch()) {
                    if (Model.equals("SM-G9730") || Model.equals("ANE-TL00") ||
                        Model.equals("V2199A") || Model.contains("YAL-AL")
                        || Model.equals("V2196A") || Model.equals("24129PN74C")) {
                        offset = Math.abs(x);
                        y = Math.abs(y);
                    }
                }
                AlLog.i("assist click x: %s, y: %s", touchX, touchY);


                // Example with the ball at (100,200), size 52 and offset 26: x must lie strictly
                // between 87 and 178, and y strictly between 183 and 260.
                if (touchX > (x - ballWidth / 4) &&
                    touchX < (x + (ballWidth + offset)) &&
                    touchY > (y - ballHeight / 3) &&
                    touchY < (y + (ballHeight + offset / 3))) {
                    if (ProviderCenter.getInstance().getFab().isBallVisible()) {
                        ProviderCenter.getInstance().getFab().toggleMenu();
                    }
                }
            }
            break;
        }
    }

    /**
     * Here show is the current menu state, and the opposite is stored. The menu is built on first
     * call and attached to the provider's activity. Closing toasts title, while opening toasts
     * title in portrait and titleSet otherwise.
     */
    void toggleMenu(boolean show, String title, String titleSet) {
        // The state is stored before the menu exists; the menu is attached when first created.
        FabState.setMenuShown(!show);
        if (menu == null) {
            menu = new FloatMenu();
            menu.attach(ProviderCenter.getInstance().getActivity());
        }
        if (show) {
            menu.hide();
            ActivityExt.toast(title);
        } else {
            menu.show();
            ActivityExt.toast(FloatMenu.isPortrait()
                ? title
                : titleSet
            );
        }
    }
}
