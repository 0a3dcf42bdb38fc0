/*
 * A scheduler message that builds an ActivityTracker from the application context and another
 * context's class loader, then publishes it through the shared AtomicReference for other threads
 * to read after run().
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ActivityTrackerCreateTask extends SdkMessage {
    final Context appCtx;
    final Context ctx;
    final AtomicReference trackerReference;

    ActivityTrackerCreateTask(
            final Context appCtx,
            final Context ctx,
            final AtomicReference trackerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.trackerReference = trackerReference;
    }

    @Override
    public void run() {
        // Throws ClassCastException if appCtx is not an Application.
        ActivityTracker tracker = new ActivityTracker((Application)this.appCtx, this.ctx.getClassLoader());
        trackerReference.set(tracker);
    }
}
