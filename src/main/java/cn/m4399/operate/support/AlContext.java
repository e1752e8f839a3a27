/*
 * Holds process-wide support state: the application context set by init, the support logger, one
 * shared worker pool and one options object. init must run before appContext or inflate are used,
 * since both read the stored context.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

public class AlContext {
    public interface PropertyContainer {
        String deviceId();
    }

    public static class Options {
        public boolean ignoreSslError;
    }

    public static final JULLogger supportLog = JUL.getLogger("Support");
    private static final Options OPTIONS = new Options();
    /**
     * Cached pool: threads are created on demand and reused, all named operate-worker, and are
     * daemons so they never keep the process from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "operate-worker");
        t.setDaemon(true);
        return t;
    });
    private static Context appContext;

    /** Keeps the application context; the SDK's entry calls it before anything else. */
    public static void init(Context context) {
        // The application context is stored rather than the one passed in, so no activity is held
        // past its life.
        appContext = context.getApplicationContext();
    }

    public static Context appContext() {
        return appContext;
    }

    public static void initLog(String module, String buildType) {
        // Any build type other than exactly "release", null included, turns on the debug flag.
        JUL.config(module, !"release".equals(buildType));
    }

    public static View inflate(int layoutRes) {
        // Inflated without a parent, so the root's layout parameters are dropped until the view is
        // added somewhere.
        return LayoutInflater.from(appContext).inflate(layoutRes, null);
    }

    public static ExecutorService executor() {
        return EXECUTOR;
    }

    public static Options options() {
        return OPTIONS;
    }
}
