package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs a session in stages, driven by a short repeating tick: the first tick begins the session and it waits; after
 * the warm-up a check lets it run; from then on each tick advances it by one step.
 */
final class SessionManager {
    State state = State.INITIAL;
    final SimpleTask ticker;
    private final SimpleTask checker;
    private final long warmupMillis;
    private final Runnable onBegin;
    private final Runnable onStep;

    SessionManager(ScheduledExecutorService executor, long warmupMillis, Runnable onBegin, Runnable onStep) {
        this.warmupMillis = warmupMillis;
        this.onBegin = onBegin;
        this.onStep = onStep;
        final StateTickHandler handler = new StateTickHandler(this);
        this.ticker = new SimpleTask(executor, new SdkMessage() {
            @Override
            public void run() {
                handler.tick();
                handler.reschedule();
            }
        });
        this.checker = new SimpleTask(executor, new StateCheckTask(this));
    }

    /** Called on the first tick, with the lock held. */
    void begin() {
        state = State.WAITING;
        onBegin.run();
        checker.schedule(warmupMillis);
    }

    /** Called by the check once the warm-up is over, with the lock held. */
    void proceed() {
        state = State.RUNNING;
    }

    /** Called on each tick while running, with the lock held. */
    void advance() {
        onStep.run();
    }
}
