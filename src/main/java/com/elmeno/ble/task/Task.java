/*
 * Contract for a cancelable task with prepare, action and post hooks.
 */
package com.elmeno.ble.task;

public interface Task {

    void onPrepareAction();

    void doAction();

    void onPostAction(boolean result);

    boolean execute();

    void cancel();

    boolean isCanceled();
}
