/*
 * Base class for init steps: the runner sets the callback before it calls init, and the step
 * reports its result through getInitCallback.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlListener;

/** One step of the init chain: it reports once through its callback, OK to go on, a failure to stop. */
public abstract class InitModule {
    private AlListener<Void> initCallback;

    public abstract void init(Activity activity);

    protected AlListener<Void> getInitCallback() {
        return initCallback;
    }

    /**
     * Package-private, so only code in this package, such as the runner, installs the callback.
     */
    void setInitCallback(AlListener<Void> callback) {
        initCallback = callback;
    }
}
