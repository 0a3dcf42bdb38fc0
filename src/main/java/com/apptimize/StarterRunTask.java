package com.apptimize;

/**
 * Starts the foreground tracker when run, with no other work or checks.
 */
class StarterRunTask extends SdkMessage {
    final ForegroundTracker tracker;

    StarterRunTask(final ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.start();
    }
}
