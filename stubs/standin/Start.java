// Start example: runs the app under Robolectric as a phone would (launcher intent through the hooked Instrumentation), then one stdin line per call.
package standin;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.platform.FNSplashActivity;
import com.lanvelor.fnsdk.tool.privacy_policy.FNPolicyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import testsupport.AppRule;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public AppRule app = new AppRule();
    private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The intent a phone's home screen sends. */
    public static Intent launcherIntent() {
        Context c = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(c, GameActivity.class.getName());
    }

    /** Creates the activity an intent names through the app's (hooked) Instrumentation and brings it on screen. */
    public static Activity launch(Intent intent) throws Exception {
        Activity a = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                .newActivity(Start.class.getClassLoader(), intent.getComponent().getClassName(), intent);
        return ActivityController.of(a, intent).setup().get();
    }

    /** Runs the page the given one started last, or null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    public static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    @Test
    public void run() throws Exception {
        prefs(true);
        Activity page = show(launch(launcherIntent()));
        if (page instanceof FNSplashActivity) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
            page = show(next(page));
        }
        if (page instanceof FNPolicyActivity) {
            System.out.println("type 'agree' to accept the policy");
            for (String line = in.readLine(); !"agree".equals(line); line = in.readLine()) {
                if (line == null) return;
            }
            page.findViewById(id(page, "fn_policy_agree")).performClick();
            page = show(next(page));
        }
        idle(3000);
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("login") && words.length > 1) {
                Dialog d = signInDialog();
                if (d == null) {
                    System.out.println("no sign-in dialog is shown");
                    continue;
                }
                ((EditText) d.findViewById(id(d.getContext(), "m4399_ope_login_account"))).setText(words[1]);
                d.findViewById(id(d.getContext(), "m4399_ope_login_button")).performClick();
                settle(() -> !d.isShowing());
            } else if ((words[0].equals("tap") || words[0].equals("type")) && words.length > 1) { // taps (or types the rest of the line into) the view with that id name in a shown dialog
                View v = null;
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    View found = d.isShowing() ? d.findViewById(id(d.getContext(), words[1])) : null;
                    if (found != null) v = found;
                }
                if (v == null) {
                    System.out.println("no " + words[1] + " is shown");
                    continue;
                }
                if (words[0].equals("type")) ((TextView) v).setText(String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                else v.performClick();
                settle(() -> true);
            } else if (!words[0].isEmpty()) {
                SsjjFNParams params = new SsjjFNParams();
                for (int i = 1; i < words.length; i++) {
                    String[] kv = words[i].split("=", 2);
                    params.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                boolean[] answered = {false};
                SsjjFNSDK.getInstance().invoke(page, words[0], params, (code, msg, p) -> {
                    answered[0] = true;
                    System.out.println("callback: " + code + " " + msg + " " + p);
                });
                settle(() -> answered[0]);
            }
            Intent started = shadowOf(page).getNextStartedActivity(); // what a tap or a call started: another app's intent has no component
            if (started != null && started.getComponent() == null) System.out.println("intent: " + started.getAction() + " " + started.getData());
            else if (started != null) {
                Activity opened = launch(started);
                System.out.println("page: " + opened.getClass().getSimpleName() + " " + opened.getIntent().getExtras());
            }
        }
        prefs(false);
    }

    /** The app's preferences (e.g. the SDK's saved session) outlive a run as on a phone: kept in target/start-prefs. */
    private static void prefs(boolean restore) throws Exception {
        File saved = new File("target/start-prefs"), live = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        File from = restore ? saved : live, to = restore ? live : saved;
        to.mkdirs();
        for (File f : from.exists() ? from.listFiles() : new File[0]) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (restore) RuntimeEnvironment.getApplication().reloadSharedPreferences(); // the app read them at its start
    }

    private static Dialog signInDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id(d.getContext(), "m4399_ope_login_account")) != null) return d;
        }
        return null;
    }

    private static Activity show(Activity page) {
        System.out.println("page: " + (page == null ? "none" : page.getClass().getSimpleName()));
        return page;
    }

    /** Idles the main looper until done (at most 10 s), then a little longer so late answers and events print. */
    private static void settle(BooleanSupplier done) {
        try {
            AppRule.waitFor(done);
        } catch (AssertionError e) {
            System.out.println("(no answer yet)");
        }
        idle(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && SEEN.add(d)) System.out.println("dialog: " + d.getClass().getName());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + (lastToast = toast));
    }

    /** The dialogs already reported by settle, and the last toast it reported. */
    private static final Set<Dialog> SEEN = new HashSet<>();
    private static String lastToast;

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppRule.waitFor(() -> System.currentTimeMillis() > end);
    }
}
