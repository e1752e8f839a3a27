/*
 * A JUnit rule: before each test it calls StandInServer.start(), and after the test it uses
 * reflection on Robolectric's ActivityThread to swap a ProxyInstrumentation in its
 * mInstrumentation field back for the Instrumentation that proxy wraps. The static waitFor helper
 * lets a test drive the main looper until a condition holds.
 */
package testsupport;

import android.app.Instrumentation;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server, and puts the original Instrumentation back after a test whose app hooked it. */
public class AppRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        StandInServer.start();
    }

    @Override
    protected void after() {
        try {
            Object thread = RuntimeEnvironment.getActivityThread();
            Field f = thread.getClass().getDeclaredField("mInstrumentation");
            f.setAccessible(true);
            Object current = f.get(thread);
            // The match is on the class name's ending, so any other Instrumentation is left in
            // place.
            if (current.getClass().getName().endsWith("ProxyInstrumentation")) {
                Field original = current.getClass().getDeclaredField("instrumentation");
                original.setAccessible(true);
                f.set(thread, (Instrumentation) original.get(current));
            }
        } catch (Exception e) {
            // A reflection failure fails the test here instead of being ignored; a null
            // mInstrumentation ends up here too, as the NullPointerException from getClass.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that becomes true on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.shadowMainLooper().idle();
            try {
                // The sleep gives other threads time to post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
