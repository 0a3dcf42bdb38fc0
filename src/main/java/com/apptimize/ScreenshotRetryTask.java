/*
 * Builds the next numbered frame from a screenshot and a view hierarchy and queues it; if the
 * upload fails, the reporter's retry timer is scheduled.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotRetryTask extends SdkMessage {
    final EventReporter reporter;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    @Override
    public void run() {
        try {
            // The new number is stored only after queueing succeeds, so a null frame or an
            // exception leaves it unchanged; for example, at 4 a successful run stores 5.
            int frameNumber = reporter.frameNumber + 1;
            JSONObject frame = EventReporter.buildFrame(reporter, shotBitmap, reporter.captureSession, frameNumber, viewHierarchy);
            if (frame == null) {
                return;
            }
            EventReporter.queueMessage(reporter, frame);
            reporter.frameNumber = frameNumber;
        } catch (UploadException uploadexception) {
            // On UploadException, the retry timer is asked to schedule another attempt with 200L.
            reporter.retryTimer.schedule(200L);
        }
    }

    ScreenshotRetryTask(EventReporter eventReporter, Bitmap bitmap, JSONArray hierarchy) {
        super();
        reporter = eventReporter;
        shotBitmap = bitmap;
        viewHierarchy = hierarchy;
    }
}
