/*
 * Queues a url with the system DownloadManager, marked as an Android package, with a notification
 * shown during and after the download.
 */
package cn.m4399.operate.support.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import cn.m4399.operate.support.AlContext;

/** Hands an .apk link of a page to the system download service; its notification opens the installer. */
public class WebkitDownloader {
    public void startDownload(String url) {
        Context context = AlContext.appContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
