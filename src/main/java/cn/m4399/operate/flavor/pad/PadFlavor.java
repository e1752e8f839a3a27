/*
 * Reports AlResult.OK to the listener straight away, on the caller's thread, without looking at
 * the activity.
 */
package cn.m4399.operate.flavor.pad;

import android.app.Activity;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/** Tablet build rules; this is the phone build, so the chain goes on at once. */
public class PadFlavor {
    public static void check(Activity activity, AlListener<Void> listener) {
        listener.onFinished(AlResult.OK);
    }
}
