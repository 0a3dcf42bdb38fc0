/*
 * Produces a string by running a StringFetchTask on the main thread, blocking until it finishes,
 * then returning what the task put in the shared reference, or null if it set nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SyncStringResolver extends NamedProvider<String> {
    @Override
    public String get() {
        AtomicReference<String> result = new AtomicReference<String>(null);
        MainThread.runAndWait(new StringFetchTask(this, result));
        return result.get();
    }
}
