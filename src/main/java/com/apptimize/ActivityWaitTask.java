package com.apptimize;

import android.app.Activity;

class ActivityWaitTask extends SdkMessage {
    final MainThreadScheduler outer;
    final Activity val$expectedActivity;

    @Override
    public void run() {
        ThreadPoolFactory.post(MainThreadScheduler.handler, new ActivityCheckTask(this));
    }

    ActivityWaitTask(MainThreadScheduler mainthreadscheduler, Activity activity) {
        super();
        outer = mainthreadscheduler;
        val$expectedActivity = activity;
    }
}
