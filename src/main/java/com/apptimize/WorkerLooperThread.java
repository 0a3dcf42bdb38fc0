package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class WorkerLooperThread extends Thread {
    private Looper looper;
    private final CountDownLatch latch = new CountDownLatch(1);
    private static final String tag = WorkerLooperThread.class.getSimpleName();
    private static final String[] strings = {")\u000C)\f \u0016\"6<=\u000CC '\u000BC+%;\"+,\u0017+5\"f,#$?2-*", "g,;\u001Ag}>\b)<|2\nca\u007F6\b,}0\u0002v\u007Fj\b*!n\u007F\fdv7\u0016n)/(6!2+\u0004'&/=4"};

    public static WorkerLooperThread create() {
        WorkerLooperThread thread = new WorkerLooperThread();
        thread.startAndWait();
        return thread;
    }

    private WorkerLooperThread() {
        super(strings[1]);
    }

    public Looper getLooper() {
        return looper;
    }

    private void startAndWait() {
        start();
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        Logger.verbose(tag, strings[0] + looper);
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        latch.countDown();
        Looper.loop();
    }

}
