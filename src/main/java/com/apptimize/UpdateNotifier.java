/*
 * Runs each added Runnable, in the order added, on the calling thread, whenever notifyListeners is
 * called.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fans an update signal out to its listeners. */
final class UpdateNotifier {
    /**
     * Copy-on-write, so a listener added during notification waits for the next pass.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void notifyListeners() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
