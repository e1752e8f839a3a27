/*
 * Drives the floating ball end to end under Robolectric. signIn() starts the game, types an
 * account into the sign-in dialog and waits for a FloatBall to appear in the activity's decor
 * view. Each test then works on that view, or on a FloatBallPresenter it builds itself. Touches go
 * straight to views through dispatchTouchEvent, and results are read from view visibility,
 * FabState and the stats events collected in ConfigApi.EVENTS. All tests share the ProviderCenter
 * singleton, so setting its user model to null acts as sign-out and must happen before any check
 * that the ball is gone.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Res;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.platform.FNAdapter4399HeziTest;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ConfigApi;
import testsupport.AppRule;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Scans only the direct children of the decor view, not deeper ones, and returns the first
     * child of the given type. When text is non-null the child is cast to TextView, so a text
     * filter may only be used with TextView types. Returns null when nothing matches, which the
     * sign-out checks rely on.
     */
    private static <T extends View> T find(Activity a, Class<T> type, String text) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Stats data of the events with this id that reached the stand-in. */
    private static List<String> events(int id) {
        // Compares the id as a string against each event's "id" field through optString, so a
        // numeric id still matches. Data comes back in arrival order, which lets a test pick the
        // first or the second report.
        List<String> data = new ArrayList<>();
        for (JSONObject e : ConfigApi.EVENTS) {
            if (String.valueOf(id).equals(e.optString("id"))) data.add(e.optString("data"));
        }
        return data;
    }

    /** The game starts the SDK and signs in through the sign-in dialog; the ball is then shown and ready. */
    private static ActivityController<Activity> signIn() {
        // Starts from a signed-out state in the shared ProviderCenter, so this sign-in is the one
        // that brings up the ball.
        ProviderCenter.getInstance().setUserModel(null);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        List<SsjjFNParams> calls = FNAdapter4399HeziTest.start(game.get());
        // waitFor polls until there is exactly one start callback and a dialog is shown; only then
        // is it safe to fill in the account field.
        AppRule.waitFor(() -> calls.size() == 1 && FNAdapter4399HeziTest.shown() != null);
        Dialog d = FNAdapter4399HeziTest.shown();
        ((EditText) d.findViewById(Res.id("m4399_ope_login_account"))).setText("alice");
        FNAdapter4399HeziTest.click(d, "m4399_ope_login_button");
        // The ball is added only once sign-in completes, so this polls until it is among the
        // decor's children. Idling the main looper afterwards runs posted work before any test
        // touches the ball.
        AppRule.waitFor(() -> find(game.get(), FloatBall.class, null) != null);
        shadowMainLooper().idle();
        return game;
    }

    /**
     * Uses the current uptime as both down time and event time, with meta state 0. Each call
     * builds a fresh MotionEvent and sends it to the view directly, not through the window.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void ballShowsAfterSignInDocksTogglesMenuAndGoesOnSignOut() {
        Activity game = signIn().get();
        FloatBall ball = find(game, FloatBall.class, null);
        assertTrue(ProviderCenter.getInstance().getFab().isBallVisible());
        assertEquals(FNConfig4399Hezi.popLogoStyle, ball.style.appearance.logoType);

        // Drags the ball from x 10 to 100 pixels short of the right edge. On release it docks
        // against the edge, so with a 1080-wide decor and a 120-pixel ball, getBallX() becomes
        // 960.
        int width = game.getWindow().getDecorView().getWidth();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, width - 100, 100);
        touch(ball, MotionEvent.ACTION_UP, width - 100, 100);
        assertEquals(width - ball.getBallSize(), ball.getBallX());

        String title = Res.getString(Res.string("m4399_ope_fab_menu"));
        // Each down and up at the same spot is a tap. Visibility must go visible, gone, visible in
        // that order, which shows each tap toggles the menu rather than only opening it.
        for (int visibility : new int[]{View.VISIBLE, View.GONE, View.VISIBLE}) {
            touch(ball, MotionEvent.ACTION_DOWN, ball.getBallX() + 5, 105);
            touch(ball, MotionEvent.ACTION_UP, ball.getBallX() + 5, 105);
            assertEquals(visibility, find(game, TextView.class, title).getVisibility());
        }
        // a touch-down on the ball that a dialog passes on acts as a tap
        ProviderCenter.getInstance().getFab().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ball.getBallX() + 5, ball.getBallY() + 5, 0));
        assertEquals(View.GONE, find(game, TextView.class, title).getVisibility());

        // Signing out through the shared ProviderCenter must remove the ball view from the decor
        // and leave the menu hidden.
        ProviderCenter.getInstance().setUserModel(null);
        assertNull(find(game, FloatBall.class, null));
        assertFalse(ProviderCenter.getInstance().getFab().isBallVisible());
        assertEquals(View.GONE, find(game, TextView.class, title).getVisibility());
    }

    @Test
    public void usageTimeCarriesOverPausesAndIsReportedOnSignOut() throws Exception {
        ActivityController<Activity> game = signIn();
        UserModel user = ProviderCenter.getInstance().getUserModel();
        // Drops the events sent during sign-in, so only this session's reports are counted.
        ConfigApi.EVENTS.clear();
        // 30 ms in the foreground, then 20 ms paused. Event 73 must report at least 50, so paused
        // time counts toward the total, and because there was a pause no single-piece report (72)
        // is sent.
        Thread.sleep(30);
        game.pause();
        Thread.sleep(20);
        game.resume();
        ProviderCenter.getInstance().setUserModel(null);
        // Events 130 and 73 are each expected once per sign-out; they arrive later, so the test
        // polls for them.
        AppRule.waitFor(() -> events(130).size() == 1 && events(73).size() == 1);
        assertTrue(new JSONObject(events(73).get(0)).getLong("duration") >= 50);
        assertTrue(events(72).isEmpty());

        // Signed in again, no pause: the session is reported as one piece (72).
        ProviderCenter.getInstance().setUserModel(user);
        // Runs the work posted by the new sign-in before the timed wait starts.
        shadowMainLooper().idle();
        Thread.sleep(20);
        ProviderCenter.getInstance().setUserModel(null);
        AppRule.waitFor(() -> events(130).size() == 2 && events(72).size() == 1);
        // The second event 73 covers only the new session: at least the 20 ms slept, and under a
        // second.
        long duration = new JSONObject(events(73).get(1)).getLong("duration");
        assertTrue(duration >= 20 && duration < 1000);
    }

    @Test
    public void dockFoundOnPlainResumeMarksGuideAndMutesReadyForHalfASecond() {
        Activity game = signIn().get();
        // Signing out first removes the ball that signIn added, so find later returns this
        // presenter's container.
        ProviderCenter.getInstance().setUserModel(null);
        FabEvents.Args args = new FabEvents.Args();
        args.activity = game;
        FloatBallPresenter p = new FloatBallPresenter(args);
        int[] ready = {0};
        // Counts listener calls; start() must fire it exactly once after the looper idles.
        p.setListener(() -> ready[0]++);
        p.start();
        shadowMainLooper().idle();
        assertEquals(1, ready[0]);
        FabContainer container = find(game, FabContainer.class, null);
        // Position 100,100 is away from the edge, so the next focus gain finds no dock and the
        // guide stays unmarked.
        p.onPositionChanged(100, 100);
        ConfigApi.EVENTS.clear();

        container.onWindowFocusChanged(true);
        assertFalse(FabState.isGuideShown());
        // x 0 is docked at the left edge. A configuration change alone does not mark the guide,
        // but the next plain focus gain does, and three events with id 1 must then arrive.
        p.onPositionChanged(0, 100);
        container.dispatchConfigurationChanged(game.getResources().getConfiguration());
        assertFalse(FabState.isGuideShown());
        container.onWindowFocusChanged(true);
        assertTrue(FabState.isGuideShown());
        AppRule.waitFor(() -> events(1).size() == 3);

        // Just after the guide is marked, onReady is muted: this call does not reach the listener,
        // and only after 500 ms of looper time does the next one count.
        p.onReady();
        assertEquals(1, ready[0]);
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        p.onReady();
        assertEquals(2, ready[0]);

        // a menu first created hidden is still there to show
        String title = Res.getString(Res.string("m4399_ope_fab_menu"));
        p.toggleMenu(true, title, title);
        p.toggleMenu(false, title, title);
        assertEquals(View.VISIBLE, find(game, TextView.class, title).getVisibility());
        p.toggleMenu(true, title, title);
        // Ends the presenter this test created by hand.
        p.destroy();
    }
}
