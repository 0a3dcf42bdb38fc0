package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotCaptureTask extends SdkMessage {
    final EventReporter outer;
    final Activity val$activity;
    final Bitmap val$shotBitmap;

    @Override
    public void run() {
        EventReporter.sendFrame(outer, val$activity, val$shotBitmap, null, true);
    }

    ScreenshotCaptureTask(EventReporter eventreporter, Activity activity, Bitmap bitmap) {
        super();
        outer = eventreporter;
        val$activity = activity;
        val$shotBitmap = bitmap;
    }
}
