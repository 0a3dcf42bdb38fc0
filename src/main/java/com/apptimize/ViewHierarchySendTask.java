/*
 * Queues a JSON message that carries a view hierarchy and the reporter's metadata. It then sends
 * the screenshot frame for the same hierarchy by running a ViewHierarchyUploadTask inline on the
 * same thread. The message keys, the type value and the log text come from strings decoded once
 * when the class loads.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewHierarchySendTask extends SdkMessage {
    final EventReporter reporter;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final Activity activity;

    @Override
    public void run() {
        try {
            JSONObject message = new JSONObject();
            // Index 4 is the key for the value at index 1, index 0 is the key for the hierarchy
            // and index 3 is the key for the metadata.
            message.put(decodedStrings[4], decodedStrings[1]);
            message.put(decodedStrings[0], viewHierarchy);
            message.put(decodedStrings[3], reporter.metadata);
            EventReporter.queueMessage(reporter, message);
        }
        catch (JSONException e)
        {
            // A JSON failure is only logged; the frame upload below still runs.
            Logger.debug(EventReporter.LOG_TAG, decodedStrings[2]);
        }
        // Called directly rather than posted, so the frame is sent only after the message has been
        // queued, and on the same thread.
        new ViewHierarchyUploadTask(reporter, activity, shotBitmap, viewHierarchy).run();
    }

    ViewHierarchySendTask(EventReporter eventReporter, JSONArray hierarchy, Activity shownActivity, Bitmap screenshot) {
        super();
        reporter = eventReporter;
        viewHierarchy = hierarchy;
        activity = shownActivity;
        shotBitmap = screenshot;
    }
    /**
     * Five strings decoded in the static block; run uses them as keys, a value and a log message.
     */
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

    /**
     * XORs each char with a key picked by its position mod 5, so position 6 uses the index-1 key
     * 99; the result is interned.
     */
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
