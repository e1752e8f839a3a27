/*
 * Records the init-done event through Stats, held until the tracker starts.
 */
package cn.m4399.operate;

/** Once the init checks are through: records it, without waiting for sign-in. */
public class PostInitTask {
    public void execute() {
        Stats.record(Stats.INIT_DONE);
    }
}
