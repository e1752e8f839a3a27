/*
 * Turns accelerometer readings into shake start, shaking and shake end events. Each reading whose
 * magnitude differs from gravity by at least 5 counts as shaking: the first one starts a shake and
 * later ones continue it. Each such reading pushes back a main-thread end callback by 500 ms, so
 * the end fires after half a second without shaking. startShake must run before readings arrive,
 * because both callbacks use shakeListener.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.lanvelor.fnsdk.core.SsjjFNListener;

public class FNSensorManager {

    private static final float THRESHOLD = 5f;
    private static final long QUIET_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShakeListener shakeListener;
    private boolean shaking;

    private final Runnable end = () -> {
        shaking = false;
        shakeListener.onShakeEnd();
    };

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // Example: a reading of (0, 0, 9.8) has a magnitude of about 9.8, close to gravity at
            // 9.81, so it is ignored. A reading of (12, 0, 9.8) has about 15.5, which is 5.7 off
            // gravity, so it counts.
            if (Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) < THRESHOLD) {
                return;
            }
            if (shaking) {
                shakeListener.onShaking();
            } else {
                shaking = true;
                shakeListener.onShakeStart();
            }
            // Removing the pending callback first keeps only one end queued, so the quiet gap is
            // measured from the latest shaking reading.
            handler.removeCallbacks(end);
            handler.postDelayed(end, QUIET_MS);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** Listens to the accelerometer and reports shake start, shaking and end (after a quiet gap) to the listener. */
    public void startShake(Context context, SsjjFNListener listener) {
        shakeListener = new ShakeCallbackAdapter(this, listener);
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public interface ShakeListener {
        void onShakeStart();

        void onShaking();

        void onShakeEnd();
    }
}
