/*
 * Sends a frame made of a screenshot and its view hierarchy for an activity through
 * EventReporter.sendFrame, passing false as the last argument; ScreenshotCaptureTask passes true
 * and no hierarchy.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ViewHierarchyUploadTask extends SdkMessage {
    final EventReporter reporter;
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    @Override
    public void run() {
        EventReporter.sendFrame(reporter, activity, shotBitmap, viewHierarchy, false);
    }

    ViewHierarchyUploadTask(EventReporter eventReporter, Activity shownActivity, Bitmap screenshot, JSONArray hierarchy) {
        super();
        reporter = eventReporter;
        activity = shownActivity;
        shotBitmap = screenshot;
        viewHierarchy = hierarchy;
    }
}
