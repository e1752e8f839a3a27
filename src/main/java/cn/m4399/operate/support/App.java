/*
 * Static helpers about the running process and installed packages: ending the process, describing
 * the VM and reading version data through the package manager.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class App {
    /** Package of the companion game-box app (a host program). */
    public static final String GAME_BOX_PACKAGE = "com.example.gamebox";
    /**
     * Filled on the first call and kept for the life of the process.
     */
    private static String gameBoxVersionName;

    public static void forceQuit(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // The process is killed whether or not an activity was given.
        Process.killProcess(Process.myPid());
    }

    /** The server's play-time tick; nothing in this build ticks. */
    public static void foregroundTick(long seconds) {
    }

    public static String runtime() {
        // VM name and version joined by a space.
        return System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
    }

    public static String gameBoxVersionNameCache() {
        if (gameBoxVersionName == null) {
            PackageInfo info = packageInfo(GAME_BOX_PACKAGE);
            // An empty string marks the game box as absent, so the package manager is not asked
            // again while the process lives.
            gameBoxVersionName = info == null || info.versionName == null ? "" : info.versionName;
        }
        return gameBoxVersionName;
    }

    public static String versionName() {
        return packageInfo(AlContext.appContext().getPackageName()).versionName;
    }

    public static long versionCode() {
        PackageInfo info = packageInfo(AlContext.appContext().getPackageName());
        // From API 28 the long code is read; older systems only have the int field.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo packageInfo(String pkg) {
        try {
            return AlContext.appContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
