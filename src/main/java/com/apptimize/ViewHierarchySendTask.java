package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewHierarchySendTask extends SdkMessage {
    final EventReporter outer;
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;
    final Activity val$activity;

    @Override
    public void run() {
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put(decodedStrings[4], decodedStrings[1]);
            jsonobject.put(decodedStrings[0], val$viewHierarchy);
            jsonobject.put(decodedStrings[3], outer.metadata);
            EventReporter.queueMessage(outer, jsonobject);
        }
        catch (JSONException jsonexception1)
        {
            Logger.debug(EventReporter.LOG_TAG, decodedStrings[2]);
        }
        new ViewHierarchyUploadTask(outer, val$activity, val$shotBitmap, val$viewHierarchy).run();
    }

    ViewHierarchySendTask(EventReporter eventreporter, JSONArray jsonarray, Activity activity, Bitmap bitmap) {
        super();
        outer = eventreporter;
        val$viewHierarchy = jsonarray;
        val$activity = activity;
        val$shotBitmap = bitmap;
    }
    private static final String[] decodedStrings;

    static {
        // Strings are stored XOR-encoded with a five-value rotating key
        decodedStrings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
