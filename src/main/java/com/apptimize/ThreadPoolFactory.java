/*
 * Builds the SDK's worker pool and runs tasks synchronously on the calling thread. While a task
 * runs, the thread can carry a temporary name, and every throwable the task raises is logged
 * rather than propagated.
 */
package com.apptimize;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the SDK's pool, and runs tasks that are already on a worker thread: synchronously, on the current thread,
 * under an optional thread label, with every throwable caught and logged, so that a waiting caller sees the end.
 */
public class ThreadPoolFactory {
    private static final int POOL_SIZE = 4;

    static ThreadPoolExecutor create(final String name, ThreadFactory factory, RejectedExecutionHandler policy) {
        if (factory == null) {
            final AtomicInteger count = new AtomicInteger();
            // Without a supplied factory, threads are named after the pool with a running count,
            // for example name-1 and name-2, and are daemons, so they do not keep the process
            // alive.
            factory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            };
        }
        // Because the queue is unbounded, the pool never grows past four threads. The rejection
        // policy is then reached only when the pool refuses a task, for example after shutdown.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory, policy);
        // Idle threads, the core ones included, exit after 30 seconds, so an unused pool holds no
        // threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    static void submit(String tag, Runnable task) {
        submitNamed(tag, task, null);
    }

    static void submitNamed(String tag, Runnable task, String label) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        // A null or empty label leaves the thread name untouched. Otherwise the old name is
        // restored in finally, even when the task throws.
        boolean rename = label != null && label.length() > 0;
        if (rename) {
            thread.setName(label);
        }
        try {
            task.run();
        } catch (Throwable t) {
            Logger.error(tag, "Task failed: " + task, t);
        } finally {
            if (rename) {
                thread.setName(oldName);
            }
        }
    }

    static void execute(String tag, Runnable task, String label) {
        submitNamed(tag, task, label);
    }

    static void post(Handler handler, Runnable task) {
        handler.post(task);
    }
}
