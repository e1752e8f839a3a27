/*
 * A shared init step that hands the activity to AlContext and then reports success; helpers such
 * as DeviceInfo that read AlContext depend on it having run.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlResult;

/** First step: gives the SDK runtime its application context. */
public class TaskExecutor extends InitModule {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity) {
        AlContext.init(activity);
        getInitCallback().onFinished(AlResult.OK);
    }
}
