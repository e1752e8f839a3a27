/*
 * Keeps one repeating timer on the main looper: start schedules the first tick a period later, and
 * each tick re-posts itself, so the loop never stops once started.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.provider.ProviderCenter;

/** Server-enabled: re-checks the signed-in session every ten minutes; one copy however often it starts. */
public class PostInitManager {
    private static final PostInitManager INSTANCE = new PostInitManager();
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long PERIOD = 10 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public static PostInitManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.postDelayed(this::tick, PERIOD);
        }
    }

    private void tick() {
        // Only a signed-in session is refreshed; the timer keeps running while signed out.
        if (ProviderCenter.getInstance().isUserValid()) {
            ProviderCenter.getInstance().refreshUser();
        }
        handler.postDelayed(this::tick, PERIOD);
    }
}
