package com.apptimize;

/** Signals that the dashboard is ready; nothing waits for the signal. */
final class ReadyNotifier {
    private ReadyNotifier() {
    }

    static void notifyReady() {
    }
}
