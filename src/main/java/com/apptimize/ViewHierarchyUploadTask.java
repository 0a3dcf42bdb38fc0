package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ViewHierarchyUploadTask extends SdkMessage {
    final EventReporter outer;
    final Activity val$activity;
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;

    @Override
    public void run() {
        EventReporter.sendFrame(outer, val$activity, val$shotBitmap, val$viewHierarchy, false);
    }

    ViewHierarchyUploadTask(EventReporter eventreporter, Activity activity, Bitmap bitmap, JSONArray jsonarray) {
        super();
        outer = eventreporter;
        val$activity = activity;
        val$shotBitmap = bitmap;
        val$viewHierarchy = jsonarray;
    }
}
