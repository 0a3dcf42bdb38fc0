/*
 * Records the clock's elapsed milliseconds as the scheduler's start time, under the scheduler's
 * lock. It then runs the wrapped message outside that lock, so the time is taken before the run
 * begins.
 */
package com.apptimize;

class TimestampedRunTask extends SdkMessage {
    final ServerClock apptimizeClock;
    final SdkMessage runnable;
    final RepeatingScheduler owner;

    TimestampedRunTask(RepeatingScheduler repeatingScheduler, ServerClock serverClock, SdkMessage sdkMessage) {
        this.owner = repeatingScheduler;
        this.apptimizeClock = serverClock;
        this.runnable = sdkMessage;
    }

    @Override
    public void run() {
        synchronized (this.owner) {
            this.owner.startTime = this.apptimizeClock.getElapsedMillis();
        }
        this.runnable.run();
    }
}
