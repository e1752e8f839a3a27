/*
 * PhoneStateListener that passes each mobile signal-strength change to an SsjjFNListener. The
 * level is sent as a string under "phoneSignalLevel" with code 0, and each change is also written
 * to the log.
 */
package com.lanvelor.fnsdk.core.util;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

final class SignalStrengthListener extends PhoneStateListener {

    final SsjjFNListener listener;

    SignalStrengthListener(SsjjFNListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int level = 0;
        // SignalStrength.getLevel exists only from API 23, so older devices always report level 0;
        // for example, a level of 3 is sent as "3".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            level = signalStrength.getLevel();
        }
        Log.d("MobileSignal", "Level: " + level + ", dBm: " + signalStrength.getEvdoDbm() + " dBm2: " + signalStrength.getCdmaDbm());

        if (listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("phoneSignalLevel", level+"");
            listener.onCallback(0, "get getWifiSignalLevel succ", params);
        }
    }
}
