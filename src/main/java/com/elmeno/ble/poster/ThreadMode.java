package com.elmeno.ble.poster;

/**
 * Thread an observer method runs on.
 */
public enum ThreadMode {
    /** The main thread; called at once when already on it. */
    MAIN,
    /** The thread that posts the event. */
    POSTING,
    /** A thread of the dispatcher's executor. */
    BACKGROUND
}
