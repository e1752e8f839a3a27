/*
 * Starts Stats, which flushes any held events; a later start replays an already empty list.
 */
package cn.m4399.operate;

/** Sends the statistics events once the device params exist (started on every init). */
public class StatsTracker {
    public void start() {
        Stats.start();
    }
}
