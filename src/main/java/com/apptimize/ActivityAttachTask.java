/*
 * Queued message that, when run, attaches the stored activity to the event reporter on whichever
 * thread executes it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityAttachTask extends SdkMessage {
    final Activity activity;
    final EventReporter eventReporter;

    ActivityAttachTask(EventReporter eventReporter, Activity activity) {
        super();
        this.eventReporter = eventReporter;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.eventReporter.attachActivity(this.activity);
    }
}
