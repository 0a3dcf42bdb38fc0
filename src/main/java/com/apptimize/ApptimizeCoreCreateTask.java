package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeCoreCreateTask extends SdkMessage {
    final Context appCtx;
    final Context ctx;
    final AtomicReference managerReference;

    ApptimizeCoreCreateTask(
            final Context appCtx,
            final Context ctx,
            final AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        ActivityTracker tracker = new ActivityTracker((Application)this.appCtx, this.ctx.getClassLoader());
        managerReference.set(tracker);
    }
}
