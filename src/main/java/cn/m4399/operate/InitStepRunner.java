/*
 * Runs the registered steps one after another, starting each only after the previous one reports
 * success. Each step gets a fresh callback bound to its index; a failure ends the chain with
 * onFailure, and subclasses supply the three outcomes.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlChecker;

import java.util.ArrayList;
import java.util.List;

/** Runs the steps in order; a step's repeated or late report is ignored. */
public abstract class InitStepRunner {
    private final List<InitModule> steps = new ArrayList<>();

    public void add(InitModule step) {
        steps.add(step);
    }

    public void run(Activity activity, OperateConfig config) {
        runStep(activity, 0);
    }

    private void runStep(final Activity activity, final int index) {
        // Reaching the end, including when no step was added, counts as success.
        if (index == steps.size()) {
            onSuccess();
            return;
        }
        // Checked before every step, so an activity that goes away mid-chain ends it with onCancel
        // instead of running further steps.
        if (!AlChecker.isActivityValid(activity)) {
            onCancel();
            return;
        }
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must flip this flag.
        final boolean[] reported = {false};
        InitModule step = steps.get(index);
        step.setInitCallback(result -> {
            if (reported[0]) {
                return;
            }
            reported[0] = true;
            if (result.success()) {
                runStep(activity, index + 1);
            } else {
                onFailure();
            }
        });
        step.init(activity);
    }

    public abstract void onCancel();

    public abstract void onFailure();

    public abstract void onSuccess();
}
