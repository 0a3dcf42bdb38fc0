package com.apptimize;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Named time marks: each mark logs the time since the previous mark of the same name. */
final class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();
    private static final Map<String, Long> marks = new HashMap<String, Long>();

    private Tracker() {
    }

    static synchronized void mark(String name) {
        long now = SystemClock.elapsedRealtime();
        Long previous = marks.put(name, now);
        Logger.verbose(TAG, name + (previous == null ? "" : " +" + (now - previous) + " ms"));
    }
}
