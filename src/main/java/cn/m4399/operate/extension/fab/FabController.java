/*
 * Drives the floating ball from UserStore changes. Each update either removes the presenter, when
 * no user is valid, or builds a new FloatBallPresenter for the current activity. It registers once
 * per Application for activity callbacks, and only the activity the presenter was built for is
 * acted on: resume restarts the ball, pause marks it, destroy tears it down. Touches, menu toggles
 * and hide requests are forwarded only while a presenter exists.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserStore;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the ball on the current activity while a user is signed in, and passes that activity's
 * lifecycle, the dialogs' touches and the ball's taps to its presenter.
 */
public class FabController implements Observer, Application.ActivityLifecycleCallbacks {
    /**
     * The only presenter. It is null while nobody is signed in or after its activity is destroyed,
     * and every forwarding method checks for that.
     */
    private FloatBallPresenter presenter;
    /**
     * The Application whose lifecycle callbacks are registered. Comparing against it keeps the
     * registration to once per Application.
     */
    private Application app;

    public FabController(UserStore store) {
        // Runs while ProviderCenter is being built: keep the store only.
        store.addObserver(this);
    }

    @Override
    public void update(Observable store, Object user) {
        // Reads the current activity and user from ProviderCenter each time, rather than from the
        // observed arguments.
        ProviderCenter center = ProviderCenter.getInstance();
        Activity activity = center.getActivity();
        // Sign-out, or any invalid user, removes the ball whatever the activity.
        if (!center.isUserValid()) {
            destroy();
            return;
        }
        // Does nothing when there is no usable activity, or when the ball already belongs to the
        // current one, so repeated updates do not rebuild it.
        if (!AlChecker.isActivityValid(activity) || owns(activity)) {
            return;
        }
        // Any ball on an earlier activity is torn down before the new one is built.
        destroy();
        if (app != activity.getApplication()) {
            app = activity.getApplication();
            app.registerActivityLifecycleCallbacks(this);
        }
        FabEvents.Args args = new FabEvents.Args();
        args.activity = activity;
        args.logoStyle = OperateCenter.getInstance().getConfig().getPopLogoStyle();
        // The presenter is stored before start, so lifecycle callbacks that arrive during start
        // already find it.
        FloatBallPresenter p = presenter = new FloatBallPresenter(args);
        p.setListener(p::markTimingStarted);
        p.start();
    }

    private void destroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
            // Also clears the menu flag shared through FabState, so a new presenter does not start
            // with the menu marked as shown.
            FabState.setMenuShown(false);
        }
    }

    private boolean owns(Activity activity) {
        // Matches on the activity's hashCode against the id the presenter reports, not on the
        // Activity reference itself.
        return presenter != null && presenter.getActivityId() == activity.hashCode();
    }

    public void setShowSource(ShowSource source) {
        // Nothing reads the source.
    }

    public void dispatchTouchEvent(MotionEvent event) {
        if (presenter != null) {
            presenter.onBallTouched(event);
        }
    }

    public boolean isPortrait() {
        return FloatMenu.isPortrait();
    }

    void hideBall(boolean effect) {
        if (presenter != null) {
            presenter.hideBall(effect);
        }
    }

    boolean isBallVisible() {
        return presenter != null && presenter.isBallVisible();
    }

    /** A tap on the ball opens the menu, or closes it when open. */
    void toggleMenu() {
        if (presenter != null) {
            String title = Res.getString(Res.string("m4399_ope_fab_menu"));
            // Passes whether the menu is currently shown, and the same menu title for both title
            // arguments.
            presenter.toggleMenu(presenter.isMenuShown(), title, title);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (owns(activity)) {
            // Only the activity that owns the ball updates usage time and restarts the ball; other
            // activities are ignored.
            presenter.updateUsageTime(false, true);
            presenter.onResume();
            // A ball the user dismissed comes back when its activity returns.
            presenter.start();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (owns(activity)) {
            // Only the owning activity's pause is passed to the presenter.
            presenter.markPaused();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The presenter is dropped with its activity, so the ball stays gone until the next
        // UserStore update finds a valid activity.
        if (owns(activity)) {
            destroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public enum ShowSource { ANTI }
}
