/*
 * Records the config-loaded event through Stats, which holds it until the tracker starts.
 */
package cn.m4399.operate;

/** After each config load: records it. */
public class InitTask {
    public void execute() {
        Stats.record(Stats.CONFIG_LOADED);
    }
}
