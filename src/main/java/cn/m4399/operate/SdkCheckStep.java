/*
 * An init step reading the game key from OperateCenter's config; a null or empty key reports BAD,
 * so the runner calls onFailure and later steps never run.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.AlResult;

/** Stops the init when the game gave no game key. */
public class SdkCheckStep extends InitModule {
    @Override
    public void init(Activity activity) {
        boolean ok = !TextUtils.isEmpty(OperateCenter.getInstance().getConfig().getGameKey());
        getInitCallback().onFinished(ok ? AlResult.OK : AlResult.BAD);
    }
}
