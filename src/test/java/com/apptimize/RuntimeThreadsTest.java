/*
 * Tests the SDK's threading pieces. MainThreadScheduler and MainThread post to the main looper,
 * which the tests run by idling it through Robolectric's shadow. The scheduler also holds a
 * reference to one activity. TaskExecutor runs messages in order on one thread. TaskScheduler
 * makes repeating and one-shot tasks. message wraps a Runnable as an SdkMessage so each test can
 * record what ran and on which thread.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeThreadsTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Adapts a lambda to SdkMessage by calling it from run().
     */
    private static SdkMessage message(Runnable body) {
        return new SdkMessage() {
            @Override
            public void run() {
                body.run();
            }
        };
    }

    @Test
    public void mainThreadSchedulerRunsWorkOnTheMainThread() throws Exception {
        MainThreadScheduler scheduler = new MainThreadScheduler();
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        // The message is sent from a worker thread and must not run until the main looper is
        // idled. It then runs on the main looper with runningThread set to the running thread, and
        // runningThread is null again once it finishes.
        Thread worker = new Thread(() -> scheduler.execute(message(() ->
                log.add("execute:" + Looper.myLooper().equals(Looper.getMainLooper())
                        + ":" + (scheduler.runningThread == Thread.currentThread())))));
        worker.start();
        worker.join(2000);
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("execute:true:true"), log);
        assertNull(scheduler.runningThread);

        // MainThread.runAndWait from a worker returns once the main thread has run the task
        List<Boolean> ranOnMain = Collections.synchronizedList(new ArrayList<>());
        Thread waiter = new Thread(() -> MainThread.runAndWait(() -> ranOnMain.add(Looper.myLooper() == Looper.getMainLooper())));
        waiter.start();
        // runAndWait blocks the waiter until the main thread has run the task, so the test idles
        // the main looper for up to 200 rounds of a 10 ms join until the waiter ends.
        for (int i = 0; i < 200 && waiter.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            waiter.join(10);
        }
        assertFalse(waiter.isAlive());
        assertEquals(List.of(true), ranOnMain);

        // schedule() runs after what the work already queued posts; flush() drops what has not started
        log.clear();
        // flush drops both the posted and the scheduled message, since neither has started.
        scheduler.post(message(() -> log.add("dropped")));
        scheduler.schedule(message(() -> log.add("dropped too")));
        scheduler.flush();
        // Trace: on idle the outer post runs first and queues "queued" behind "posted", which is
        // already waiting, and "scheduled" still comes after "queued", giving posted, queued,
        // scheduled.
        MainThread.post(() -> MainThread.post(() -> log.add("queued")));
        scheduler.schedule(message(() -> log.add("scheduled")));
        scheduler.post(message(() -> log.add("posted")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("posted", "queued", "scheduled"), log);
    }

    private static Object current(MainThreadScheduler scheduler) throws Exception {
        // Reads the private activity reference by reflection and returns its referent, which is
        // null once the reference is cleared.
        java.lang.reflect.Field field = MainThreadScheduler.class.getDeclaredField("activity");
        field.setAccessible(true);
        return ((java.lang.ref.Reference<?>) field.get(scheduler)).get();
    }

    @Test
    public void mainThreadSchedulerLetsADestroyedActivityGo() throws Exception {
        MainThreadScheduler scheduler = new MainThreadScheduler();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first checked activity is held. Tracking the second changes nothing until
        // checkResumed has been called with it; after that, tracking it and idling the main looper
        // leave the reference empty.
        scheduler.checkActivity(first);
        scheduler.checkActivity(second);
        assertSame(first, current(scheduler));
        scheduler.trackActivity(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, current(scheduler));
        scheduler.checkResumed(second);
        scheduler.trackActivity(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(current(scheduler));
    }

    @Test
    public void taskExecutorRunsMessagesInOrderOnItsOwnThread() throws Exception {
        // The executor thread is named so that each log entry shows the thread a message ran on.
        TaskExecutor executor = new TaskExecutor(Executors.newSingleThreadExecutor(r -> new Thread(r, "sdk-serial")));
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // Each round queues the numbered message and then a counter, six messages in all.
            // Message 1 throws, yet the later messages still run, so done reaches zero and the log
            // holds 0 and 2 in order.
            executor.scheduleUpdate(message(() -> {
                if (n == 1) throw new IllegalStateException("a failing message does not stop the next");
                log.add(n + "@" + Thread.currentThread().getName());
            }));
            executor.scheduleUpdate(message(done::countDown));
        }
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertEquals(List.of("0@sdk-serial", "2@sdk-serial"), log);
    }

    @Test
    public void repeatingSchedulerWaitsOutThePeriodSinceTheLastRun() throws Exception {
        TaskScheduler taskScheduler = new TaskScheduler();
        ServerClock clock = new ServerClock();
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch ran = new CountDownLatch(1);
        // last run 900 ms ago with a 1 s period: the next is due in about 100 ms
        RepeatingScheduler timer = taskScheduler.newTask(message(() -> {
            runs.incrementAndGet();
            ran.countDown();
        }), clock.getEstimatedTime() - 900);
        timer.updatePeriod(1000, false);
        assertFalse(timer.isRunning());
        timer.start();
        assertTrue(timer.isRunning());
        assertTrue(ran.await(600, TimeUnit.MILLISECONDS));
        assertEquals("the run stamps the time", 0, timer.elapsedTime());
        timer.cancel();
        assertFalse(timer.isRunning());
        // Calling start after cancel does not run the task again: runs is still 1 after 150 ms.
        timer.start();
        Thread.sleep(150);
        assertEquals("a cancelled timer stays stopped", 1, runs.get());

        // never run before: a whole period first; restart() runs it at once
        CountDownLatch second = new CountDownLatch(1);
        // With no last run, the first run waits a whole 60 000 ms period, so nothing runs within
        // 150 ms; restart runs it at once.
        RepeatingScheduler fresh = taskScheduler.newTask(message(second::countDown), null);
        fresh.updatePeriod(60_000, false);
        fresh.start();
        assertFalse(second.await(150, TimeUnit.MILLISECONDS));
        fresh.restart();
        assertTrue(second.await(1, TimeUnit.SECONDS));
        fresh.cancel();
    }

    @Test
    public void simpleTaskMergesRequestsMadeWhileARunIsPending() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(2);
        SimpleTask task = new TaskScheduler().newSimpleTask(message(() -> {
            runs.incrementAndGet();
            first.countDown();
            second.countDown();
        }));
        // The three requests made before the first run end up as one run, and the count is checked
        // 100 ms after it. A request made after that run runs the task again and brings second to
        // zero.
        task.schedule(100);
        task.schedule(0);
        task.schedule(0);
        assertTrue(first.await(1, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(1, runs.get());
        task.schedule(0);
        assertTrue("once run, a new request runs again", second.await(1, TimeUnit.SECONDS));
    }
}
