/*
 * Runnable that reports a failed image download to the task's listener, using code 1, the error
 * message after a fixed prefix, and empty params.
 */
package com.lanvelor.fnsdk.core.util;

import com.lanvelor.fnsdk.core.SsjjFNParams;

class DownloadFailureTask implements Runnable {

    final ImageDownloadTask task;
    final Throwable error;

    DownloadFailureTask(ImageDownloadTask task, Throwable error) {
        super();
        this.task = task;
        this.error = error;
    }

    public void run() {
        if (task.listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            task.listener.onCallback(1, "下载失败msg:" + error.getMessage() , params);
        }
    }

}
