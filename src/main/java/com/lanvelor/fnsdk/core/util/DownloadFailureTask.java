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

    /**
     * Also code 0, so failure shows only in the message, which reads "null" when the error has
     * none.
     */
    public void run() {
        if (task.listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            task.listener.onCallback(0, "下载失败msg:" + error.getMessage() , params);
        }
    }

}
