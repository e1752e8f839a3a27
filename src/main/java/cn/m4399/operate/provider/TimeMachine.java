/*
 * Fixes server time against elapsed realtime at construction and later checks whether the wall
 * clock still agrees with that projection.
 */
package cn.m4399.operate.provider;

import android.os.SystemClock;

import org.json.JSONObject;

/** Anchors the server time to the device's uptime; the clock is invalid once it drifts past the tolerance. */
public class TimeMachine {
    private final long offset;
    private final long tolerance;

    TimeMachine(JSONObject config) {
        long server = config.optLong("server_time", System.currentTimeMillis());
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so offset
        // plus elapsedRealtime projects server time; without server_time the current wall clock is
        // the anchor.
        offset = server - SystemClock.elapsedRealtime();
        // Default 300000 ms, five minutes.
        tolerance = config.optLong("tolerance", 5 * 60 * 1000L);
    }

    public boolean isValid() {
        // Example: tolerance 300000 and a wall clock moved 400000 ms ahead after construction give
        // a gap of 400000, so the clock is invalid.
        return Math.abs(System.currentTimeMillis() - (offset + SystemClock.elapsedRealtime())) <= tolerance;
    }
}
