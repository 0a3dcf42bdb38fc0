package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runs the SDK's view work on the main thread and keeps the activity it works on. Messages are posted with this
 * scheduler as their token, so that {@link #flush()} can drop the ones that have not started.
 */
class MainThreadScheduler {
    static final Handler handler = ContextUtils.mainHandler;

    volatile Thread runningThread;
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    /** Runs the message now when on the main thread, else posts it there. */
    void execute(SdkMessage message) {
        MainThreadPostTask task = new MainThreadPostTask(this, message);
        if (ContextUtils.isOnMainThread()) {
            new SynchronizedRunTask(task).run();
        } else {
            task.run();
        }
    }

    /** Posts the message to the main thread. */
    void post(SdkMessage message) {
        handler.postAtTime(new SchedulerExecuteTask(this, message), this, SystemClock.uptimeMillis());
    }

    /** Posts the message to run after the work that is already queued on the main thread, and what that posts. */
    void schedule(SdkMessage message) {
        handler.postAtTime(new MainThreadPostTask(this, message), this, SystemClock.uptimeMillis());
    }

    /** Posts the message through the view's queue, so that it runs once the view is attached. */
    void schedule(View view, SdkMessage message) {
        view.post(new MainThreadPostTask(this, message));
    }

    /** Runs the message now when on the main thread, else through the view's queue. */
    void runOnView(View view, SdkMessage message) {
        if (ContextUtils.isOnMainThread()) {
            execute(message);
        } else {
            view.post(new SchedulerExecuteTask(this, message));
        }
    }

    /** Drops the posted messages that have not started. */
    void flush() {
        handler.removeCallbacksAndMessages(this);
    }

    void assertMainThread() {
        if (!ContextUtils.isOnMainThread()) {
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }

    void beginRead() {
        assertMainThread();
    }

    void beginUpdate() {
        assertMainThread();
    }

    /** Makes the activity the one worked on, when there is none yet. */
    synchronized void checkActivity(Activity current) {
        if (activity.get() == null) {
            activity = new WeakReference<Activity>(current);
        }
    }

    /** A resumed activity becomes the one worked on. */
    synchronized void checkResumed(Activity resumed) {
        activity = new WeakReference<Activity>(resumed);
    }

    /** A destroyed activity is let go once the work queued for it has run. */
    void trackActivity(Activity destroyed) {
        handler.post(new ActivityWaitTask(this, destroyed));
    }

    static void releaseActivity(MainThreadScheduler scheduler, Activity expected) {
        synchronized (scheduler) {
            if (scheduler.activity.get() == expected) {
                scheduler.activity = new WeakReference<Activity>(null);
            }
        }
    }
}
