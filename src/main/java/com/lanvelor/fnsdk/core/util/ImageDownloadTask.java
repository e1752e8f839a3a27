/*
 * Downloads an image from a URL, decodes it into a Bitmap, writes it to savePath as a JPEG at
 * quality 100, and asks the media scanner to index the file. The result reaches the listener on
 * the UI thread through DownloadSuccessTask or DownloadFailureTask.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import com.lanvelor.fnsdk.core.SsjjFNListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageDownloadTask implements Runnable {

    final String url;
    final String savePath;
    final Context context;
    final SsjjFNListener listener;

    ImageDownloadTask(String url, String savePath, Context context, SsjjFNListener listener) {
        super();
        this.url = url;
        this.savePath = savePath;
        this.context = context;
        this.listener = listener;
    }

    public void run() {
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            // If the response cannot be decoded, the bitmap is null, so compress throws and the
            // catch block reports a failure.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            conn.disconnect();
            File file = new File(savePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // The scan runs asynchronously and is not awaited; success is posted right after the
            // request. Both posts cast context to Activity, so callers must pass one.
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
            ((Activity) context).runOnUiThread(new DownloadSuccessTask(this));
        } catch (Throwable t) {
            // Any throwable from connecting, decoding or writing ends up here and is passed to the
            // listener through DownloadFailureTask.
            t.printStackTrace();
            ((Activity) context).runOnUiThread(new DownloadFailureTask(this, t));
        }
    }
}
