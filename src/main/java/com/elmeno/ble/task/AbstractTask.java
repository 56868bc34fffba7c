/*
 * Runs a task as one call: execute runs the prepare hook, the subclass action, then the post hook
 * with the action's result, and returns that result. A cancel flag is kept for callers to check.
 */
package com.elmeno.ble.task;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractTask implements Task {

    AtomicBoolean canceled = new AtomicBoolean(false);

    @Override
    public void onPrepareAction() {

    }

    @Override
    public final boolean execute() {
        onPrepareAction();

        boolean result = onAction();

        onPostAction(result);

        return result;
    }

    @Override
    public void onPostAction(boolean result) {

    }

    public abstract boolean onAction();

    @Override
    public void cancel() {
        this.canceled.set(true);
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    String getClassName() {
        return getClass().getSimpleName();
    }
}
