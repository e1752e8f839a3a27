/*
 * An init step that sets the log level from the flag fixed at construction and then reports
 * success, so it never stops the chain.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlResult;

/** Turns verbose logging on for a debug config. */
public class DebugModeStep extends InitModule {
    private final boolean debug;

    public DebugModeStep(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void init(Activity activity) {
        AlContext.initLog(ProviderCenter.MODULE, debug ? "debug" : "release");
        getInitCallback().onFinished(AlResult.OK);
    }
}
