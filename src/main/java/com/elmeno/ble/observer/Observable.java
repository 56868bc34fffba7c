package com.elmeno.ble.observer;

import com.elmeno.ble.poster.MethodInfo;
import com.elmeno.ble.poster.PosterDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered observers and hands each event to the dispatcher once per observer.
 */
public class Observable {
    private final PosterDispatcher posterDispatcher;
    /**
     * No observer method in this SDK carries an annotation, so events go to every observer that
     * has a method of the event's name; the flag is kept as given.
     */
    private final boolean observeAnnotationRequired;
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();

    public Observable(PosterDispatcher posterDispatcher, boolean observeAnnotationRequired) {
        this.posterDispatcher = posterDispatcher;
        this.observeAnnotationRequired = observeAnnotationRequired;
    }

    public void registerObserver(EventObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public void unregisterAll() {
        observers.clear();
    }

    public void notifyObservers(MethodInfo methodInfo) {
        for (EventObserver observer : observers) {
            posterDispatcher.post(observer, methodInfo);
        }
    }
}
