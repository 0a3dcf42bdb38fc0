/*
 * Starts fetches for a list of URLs through the API client, logging each URL and marking the
 * listener as fetching before each request.
 */
package com.apptimize;

import java.util.List;

class UrlFetchTask extends SdkMessage {
    final MetadataSync listener;
    final List<String> urls;
    final ApiClient apiClient;
    final String urlsHash;

    UrlFetchTask(
            final MetadataSync listener,
            final List<String> urls,
            final ApiClient apiClient,
            final String urlsHash) {
        this.listener = listener;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        boolean debugEnabled = Config.debug;
        // With an empty list nothing is fetched and markFetching is never called.
        for (String url: urls) {
            Logger.info(MetadataSync.TAG, logPrefix + url);
            listener.markFetching();
            // Each request gets a new ResponseCallback that holds this task.
            apiClient.fetch(url, "", new ResponseCallback(this));
            // With Config.debug set, only the first URL is fetched.
            if (debugEnabled) {
                break;
            }
        }
    }

    private static final String logPrefix = "".intern();
}
