/*
 * Gathers device facts, currently the sensor list, off the main thread. loadAsync creates the
 * object, stores the listener and starts MnqInfoLoadThread with it. loadInfo fills and sorts the
 * list, and invalidate posts an AsyncChangeNotifier to the main looper. Until loadInfo has run,
 * getSensors returns null.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Facts that tell an emulator from a phone: the sensors present. */
public class MnqInfo {

    AsyncChangeListener asyncChangeListener;
    volatile boolean asyncLoaded;
    List<Sensor> sensors;

    /** Loads the facts on a worker thread and tells the listener on the main thread when done. */
    public static MnqInfo loadAsync(Context context, AsyncChangeListener listener) {
        MnqInfo info = new MnqInfo();
        info.asyncChangeListener = listener;
        new MnqInfoLoadThread(info, context).start();
        return info;
    }

    /** The device's sensors sorted by type, once the listener has been told. */
    public List<Sensor> getSensors() {
        return sensors;
    }

    void loadInfo(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The platform's list is copied into a new ArrayList so the sort works on a list this
        // object owns and can modify.
        sensors = new ArrayList<>(sm.getSensorList(Sensor.TYPE_ALL));
        Collections.sort(sensors, new SensorTypeComparator(this));
    }

    void invalidate(Context context) {
        // Posts through a new Handler on the main looper, so the notifier runs on the main thread
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new AsyncChangeNotifier(this));
    }

    public interface AsyncChangeListener {
        void onAsyncChange();
    }
}
