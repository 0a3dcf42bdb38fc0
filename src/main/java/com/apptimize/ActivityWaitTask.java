/*
 * First step of a two-step hand-off: running it posts an ActivityCheckTask to
 * MainThreadScheduler's shared handler, and that task releases the expected activity on the same
 * scheduler when the handler runs it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityWaitTask extends SdkMessage {
    final MainThreadScheduler scheduler;
    final Activity expectedActivity;

    @Override
    public void run() {
        ThreadPoolFactory.post(MainThreadScheduler.handler, new ActivityCheckTask(this));
    }

    ActivityWaitTask(MainThreadScheduler mainThreadScheduler, Activity activity) {
        super();
        scheduler = mainThreadScheduler;
        expectedActivity = activity;
    }
}
