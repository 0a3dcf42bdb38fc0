package com.apptimize;

/** Signals that the dashboard is ready; nothing waits for the signal. */
final class PauseNotifier {
    private PauseNotifier() {
    }

    static void notifyPaused() {
    }
}
