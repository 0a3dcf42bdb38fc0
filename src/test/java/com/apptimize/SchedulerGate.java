package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Holds the SDK's shared scheduler ({@link ThreadPool#scheduler}) still from the end of one test to the start of the
 * next. Between two tests Robolectric clears the queue of every looper, the SDK workers' too: a delayed save left by an
 * earlier test that posted to its worker just then would lose its message and leave the scheduler waiting for good.
 * Every test class holds this rule, so the gate a test closes is opened by the next one.
 */
public class SchedulerGate extends ExternalResource {
    private static CountDownLatch closed;

    @Override
    protected void before() {
        if (closed != null) {
            closed.countDown();
            closed = null;
        }
    }

    /** Waits until the scheduler has finished the work that is due and holds it in a task of its own. */
    @Override
    protected void after() {
        final CountDownLatch holding = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        ThreadPool.scheduler.execute(() -> {
            holding.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        closed = gate;
        try {
            holding.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
