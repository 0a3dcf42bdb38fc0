/*
 * Sends one screenshot frame for an activity through EventReporter.sendFrame, with a null
 * hierarchy and true as the last argument; ViewHierarchyUploadTask makes the same call with a
 * hierarchy and false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotCaptureTask extends SdkMessage {
    final EventReporter reporter;
    final Activity activity;
    final Bitmap shotBitmap;

    @Override
    public void run() {
        EventReporter.sendFrame(reporter, activity, shotBitmap, null, true);
    }

    ScreenshotCaptureTask(EventReporter eventReporter, Activity currentActivity, Bitmap bitmap) {
        super();
        reporter = eventReporter;
        activity = currentActivity;
        shotBitmap = bitmap;
    }
}
