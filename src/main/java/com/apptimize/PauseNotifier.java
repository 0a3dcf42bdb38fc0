package com.apptimize;

/** Signals that the dashboard is ready: threads waiting in {@link #awaitPaused} are released. */
final class PauseNotifier {
    private static final Object lock = new Object();
    private static boolean paused;

    private PauseNotifier() {
    }

    static void notifyPaused() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
    }

    /** Waits up to the given time for the signal; true once it has come. */
    static boolean awaitPaused(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (lock) {
            for (long left = timeoutMillis; !paused && left > 0; left = end - System.currentTimeMillis()) {
                lock.wait(left);
            }
            return paused;
        }
    }
}
