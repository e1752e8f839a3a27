/*
 * Background thread that loads MnqInfo and ignores any error.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;

class MnqInfoLoadThread extends Thread {

    final MnqInfo info;
    final Context context;

    MnqInfoLoadThread(MnqInfo info, Context context) {
        super();
        this.info = info;
        this.context = context;
    }

    public void run() {
        try {
            info.loadInfo(context);
        } catch (Throwable t) {
        }
        // Set even when loadInfo threw, so a failed load still counts as finished before
        // invalidate runs.
        info.asyncLoaded = true;
        info.invalidate(context);
    }

}
