/*
 * Checks the app shell's launch flow. At startup the application replaces the instrumentation and
 * installs MultiDex. Launching the launcher intent opens the privacy policy page until consent is
 * stored, then the game activity, optionally after a two-second native splash. Consent is the
 * "fn_has_show_per_dialog" flag in the "fn_sp_permission" preferences: agreed writes it directly,
 * and the policy page's agree button writes it too. The last test checks that FN4399HzApplication
 * tracks started activities so finishAllActivity can finish them.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanvelor.fnsdk.tool.privacy_policy.FNPolicyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.GameActivity;
import testsupport.AppRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Start.*;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * commit is synchronous, so the flag is written before the next launch reads it.
     */
    private static void agreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("fn_sp_permission", Context.MODE_PRIVATE)
                .edit().putBoolean("fn_has_show_per_dialog", true).commit();
    }

    @Test
    public void freshInstallInstallsLauncherHook() {
        // The installed instrumentation must be HookUtil's nested ProxyInstrumentation class.
        // MultiDex.installed must be the application itself.
        String name = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().getClass().getName();
        assertEquals(HookUtil.class.getName() + "$ProxyInstrumentation", name);
        assertSame(RuntimeEnvironment.getApplication(), MultiDex.installed);
    }

    @Test
    public void launcherGivesPolicyUntilConsentThenGame() throws Exception {
        Activity page = launch(launcherIntent());
        assertTrue(page instanceof FNPolicyActivity);
        // The policy page carries the game activity's class name in the LAUNCHER_ACTIVITY_HOOK
        // extra, and once consent is given the next launch goes straight to that game activity.
        assertEquals(GameActivity.class.getName(), page.getIntent().getStringExtra(HookUtil.LAUNCHER_ACTIVITY_HOOK));
        agreed();
        assertTrue(launch(launcherIntent()) instanceof GameActivity);
    }

    @Test
    public void nativeSplashShowsTwoSecondsThenPolicyOrGame() throws Exception {
        // This is a static flag shared by all tests, so finally resets it.
        FNConfig4399Hezi.isUseNativeSplash = true;
        try {
            Activity splash = launch(launcherIntent());
            assertTrue(splash instanceof FNSplashActivity);
            // At 1900 ms nothing has been started. Another 100 ms reaches 2000 ms, when the splash
            // finishes and starts the next page.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1900));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            assertTrue(splash.isFinishing());
            Activity policy = next(splash);
            assertTrue(policy instanceof FNPolicyActivity);
            assertEquals(GameActivity.class.getName(), policy.getIntent().getStringExtra(HookUtil.LAUNCHER_ACTIVITY_HOOK));

            agreed();
            splash = launch(launcherIntent());
            assertTrue(splash instanceof FNSplashActivity);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
            assertTrue(next(splash) instanceof GameActivity);
        } finally {
            FNConfig4399Hezi.isUseNativeSplash = false;
        }
    }

    @Test
    public void policyAgreeStoresConsentAndStartsGameDisagreeLeaves() throws Exception {
        Activity policy = launch(launcherIntent());
        // Disagree finishes the page and starts nothing.
        policy.findViewById(id(policy, "fn_policy_disagree")).performClick();
        assertTrue(policy.isFinishing());
        assertNull(shadowOf(policy).getNextStartedActivity());

        policy = launch(launcherIntent());
        policy.findViewById(id(policy, "fn_policy_agree")).performClick();
        assertTrue(policy.isFinishing());
        assertTrue(policy.getSharedPreferences("fn_sp_permission", Context.MODE_PRIVATE).getBoolean("fn_has_show_per_dialog", false));
        assertTrue(next(policy) instanceof GameActivity);
    }

    @Test
    public void finishAllActivityFinishesTrackedActivities() throws Exception {
        Activity policy = launch(launcherIntent());
        agreed();
        Activity game = launch(launcherIntent());
        FN4399HzApplication.finishAllActivity();
        assertTrue(policy.isFinishing());
        assertTrue(game.isFinishing());

        // an activity that went to the background and came back is held once, and let go when destroyed
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // Drives the activity to the background and back before destroying it. Afterwards
        // mActivityList must no longer contain it.
        other.pause().stop().restart().start().resume().pause().stop().destroy();
        assertFalse(FN4399HzApplication.mActivityList.contains(other.get()));
    }
}
