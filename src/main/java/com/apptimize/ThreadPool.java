/*
 * Holds three process-wide executors, created when the class first loads and shared by every
 * caller.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPool {

    public static final String tag = ThreadPool.class.getSimpleName();

    /**
     * The two single-thread executors each run their tasks one at a time, in submission order.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final ThreadPoolExecutor threadPool = ThreadPoolFactory.create(tag, null, new ThreadPoolPolicy());

}
