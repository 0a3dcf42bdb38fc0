package com.apptimize;

/** Fetches URLs on a network thread through the client's fetcher. */
class UrlFetcher {
    final ApiClient client;

    UrlFetcher(ApiClient client) {
        this.client = client;
    }

    void fetch(String url, FetchCallback callback) {
        new FetchDispatchTask(this, url, callback).run();
    }
}
