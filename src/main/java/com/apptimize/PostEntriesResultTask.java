/*
 * Returns the server response for a batch of posted entries to the uploader. It asserts that it is
 * on the event thread first, so processResponse sees the entry list and the connection together
 * there.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesResultTask extends SdkMessage {
    final EventUploader uploader;
    final List postedEntries;
    final HttpURLConnection httpURLConnection;

    PostEntriesResultTask(
            final EventUploader uploader,
            final List postedEntries,
            final HttpURLConnection connection) {
        this.uploader = uploader;
        this.postedEntries = postedEntries;
        this.httpURLConnection = connection;
    }

    @Override
    public void run() {
        uploader.assertEventThread();
        uploader.processResponse(this.postedEntries, httpURLConnection);
    }
}
