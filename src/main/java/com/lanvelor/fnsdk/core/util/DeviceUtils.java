/*
 * Static entry points for device work. An image download is handed to ImageDownloadTask on a new
 * thread and returns at once. Signal-strength updates are handed to SignalStrengthListener through
 * the telephony service.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanvelor.fnsdk.core.SsjjFNListener;

public class DeviceUtils {

    /** Downloads an image on a worker thread and saves it to savePath; the listener hears on the UI thread. */
    public static void downloadImage(Activity activity, String url, String savePath, SsjjFNListener listener) {
        new Thread(new ImageDownloadTask(url, savePath, activity, listener)).start();
    }

    /** Reports the phone signal level now and on each change; call on a Looper thread. */
    public static void getPhoneSignalLevel(Context context, SsjjFNListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new SignalStrengthListener(listener), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
