/*
 * Runnable that reports a finished image download to the task's listener, using code 0 and the
 * saved file path under the "savePath" key.
 */
package com.lanvelor.fnsdk.core.util;

import com.lanvelor.fnsdk.core.SsjjFNParams;

class DownloadSuccessTask implements Runnable {

    final ImageDownloadTask task;

    DownloadSuccessTask(ImageDownloadTask task) {
        super();
        this.task = task;
    }

    public void run() {
        if (task.listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("savePath", task.savePath);
            task.listener.onCallback(0, "下载成功", params);
        }
    }

}
