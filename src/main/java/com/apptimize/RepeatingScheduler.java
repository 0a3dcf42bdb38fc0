/*
 * Runs one wrapped task repeatedly on a scheduled executor, measuring time from a start point on a
 * server clock. Every public method is synchronized on the instance; idle and cancelled gate each
 * transition, and once cancelled no method schedules again. Rescheduling always goes through
 * cancelScheduled followed by scheduleNext, so at most one future is live at a time.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatingScheduler {
    private final ServerClock clock;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    /**
     * True from construction until start or resume; while idle, restart and updatePeriod only
     * record state without scheduling.
     */
    private boolean idle;
    private boolean cancelled;
    private long period;
    /**
     * Set by restart and consumed by the next scheduleNext, which then uses a zero first delay
     * when NamedProvider.mode is 0.
     */
    private boolean restart;
    long startTime;
    private final SdkMessage task;

    RepeatingScheduler(ScheduledExecutorService executor, SdkMessage sdkMessage, Long startTime, ServerClock serverClock) {
        super();
        this.idle = true;
        this.clock = serverClock;
        this.task = new TimestampedRunTask(this, serverClock, sdkMessage);
        this.executor = executor;
        if(startTime != null) {
            // A supplied start time is bounded by the clock; without one the schedule counts from
            // now.
            this.startTime = serverClock.getBoundedElapsed(startTime.longValue());
            return;
        }

        this.startTime = serverClock.getElapsedMillis();
    }

    /**
     * A null delay means the rest of the current period; the result is clamped to 0..period. With
     * period 1000: elapsed 300 gives 700, elapsed 1500 gives 0, and an explicit 5000 gives 1000.
     */
    public synchronized long computeDelay(Long delay) {
        if(delay == null) {
            delay = Long.valueOf(this.period - this.elapsedTime());
        }

        long result = 0;
        if(delay.longValue() >= result) {
            result = delay.longValue();
        }

        if(result > this.period) {
            result = this.period;
        }

        return result;
    }

    public synchronized long elapsedTime() {
        return this.clock.getElapsedMillis() - this.startTime;
    }

    public synchronized boolean isRunning() {
        return !this.idle && !this.cancelled;
    }

    public synchronized void cancel() {
        if(this.cancelled) {
            return;
        }

        this.cancelScheduled();
        this.cancelled = true;
    }

    public synchronized void start() {
        if(!(this.cancelled) && this.idle) {
            this.cancelScheduled();
            this.scheduleNext(null);
            this.idle = false;
        }
    }

    public synchronized void resume() {
        if(!(this.cancelled) && this.idle) {
            this.idle = false;
            this.restart();
        }
    }

    public synchronized void restart() {
        if(this.cancelled) {
            return;
        }

        this.restart = true;
        if(this.idle) {
            return;
        }

        this.cancelScheduled();
        this.scheduleNext(null);
    }

    public synchronized void updatePeriod(long period, boolean restart) {
        if(this.cancelled) {
            return;
        }

        boolean changed = this.period != period;
        this.period = period;
        if(this.idle) {
            return;
        }

        if(restart) {
            this.restart();
            if(NamedProvider.mode == 0) {
                return;
            }
        }

        if(changed || this.future == null) {
            this.cancelScheduled();
            this.scheduleNext(null);
        }
    }

    private void cancelScheduled() {
        if(this.future == null) {
            return;
        }

        // False lets a run already in progress finish; only later runs are dropped.
        this.future.cancel(false);
        this.future = null;
    }

    private void scheduleNext(Long delay) {
        long initialDelay;
        if(this.restart) {
            initialDelay = 0;
            this.restart = false;
            if(NamedProvider.mode != 0) {
                initialDelay = this.computeDelay(delay);
            }
        }
        else {
            initialDelay = this.computeDelay(delay);
        }

        // Period is the gap between the end of one run and the start of the next; it must be
        // positive here, since scheduleWithFixedDelay rejects a non-positive delay.
        this.future = this.executor.scheduleWithFixedDelay(this.task, initialDelay, this.period, TimeUnit.MILLISECONDS);
    }
}
