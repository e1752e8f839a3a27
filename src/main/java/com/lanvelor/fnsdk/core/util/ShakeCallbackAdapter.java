/*
 * Turns the three FNSensorManager shake events into calls on an SsjjFNListener. Each call carries
 * code 0 and an empty message, and a "state" parameter of shakeStart, shaking or shakeEnd tells
 * them apart. A null listener makes every event a no-op.
 */
package com.lanvelor.fnsdk.core.util;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

class ShakeCallbackAdapter implements FNSensorManager.ShakeListener {

    final FNSensorManager sensorManager;
    final SsjjFNListener listener;

    ShakeCallbackAdapter(FNSensorManager sensorManager, SsjjFNListener listener) {
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    public void onShakeEnd() {
        if (listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("state", "shakeEnd");
            listener.onCallback(0, "", params);
        }
    }

    public void onShakeStart() {
        if (listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("state", "shakeStart");
            listener.onCallback(0, "", params);
        }
    }

    public void onShaking() {
        if (listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("state", "shaking");
            listener.onCallback(0, "", params);
        }
    }

}
