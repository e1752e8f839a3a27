/*
 * An init step with no work of its own: it reports success at once, so the runner moves straight
 * to the next step.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;

/** Local settings: this build has none beyond the game's config, so the step goes on. */
public class ConfigLoadStep extends InitModule {
    @Override
    public void init(Activity activity) {
        getInitCallback().onFinished(AlResult.OK);
    }
}
