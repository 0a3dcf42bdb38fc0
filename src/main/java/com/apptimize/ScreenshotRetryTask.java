package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotRetryTask extends SdkMessage {
    final EventReporter outer;
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;

    @Override
    public void run() {
        try {
            int i = outer.frameNumber + 1;
            JSONObject jsonobject = EventReporter.buildFrame(outer, val$shotBitmap, outer.captureSession, i, val$viewHierarchy);
            if (jsonobject == null) {
                return;
            }
            EventReporter.queueMessage(outer, jsonobject);
            outer.frameNumber = i;
        } catch (UploadException uploadexception) {
            outer.retryTimer.schedule(200L);
        }
    }

    ScreenshotRetryTask(EventReporter eventreporter, Bitmap bitmap, JSONArray jsonarray) {
        super();
        outer = eventreporter;
        val$shotBitmap = bitmap;
        val$viewHierarchy = jsonarray;
    }
}
