/*
 * An init step that hands the start event to Stats and reports success at once, so it never stops
 * the chain.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;

/** Records the "SDK started" event without waiting for it. */
public class ReportStep extends InitModule {
    @Override
    public void init(Activity activity) {
        Stats.record(Stats.SDK_START);
        getInitCallback().onFinished(AlResult.OK);
    }
}
