/*
 * Comparator that orders Sensor objects by ascending integer type; for types 1 and 4, compare
 * returns -3, so type 1 sorts first.
 */
package com.lanvelor.fnsdk.core.util;

import android.hardware.Sensor;

import java.util.Comparator;

class SensorTypeComparator implements Comparator {

    final MnqInfo info;

    SensorTypeComparator(MnqInfo info) {
        super();
        this.info = info;
    }

    public int compareSensors(Sensor s1, Sensor s2) {
        return s1.getType() - s2.getType();
    }

    public int compare(Object obj1, Object obj2) {
        return compareSensors((Sensor) obj1, (Sensor) obj2);
    }
}
