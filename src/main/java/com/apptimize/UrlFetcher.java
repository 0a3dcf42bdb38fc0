package com.apptimize;

/** Fetches URLs on a network thread through the client's fetcher. */
class UrlFetcher {
    final ApiClient owner;

    UrlFetcher(ApiClient owner) {
        this.owner = owner;
    }

    void fetch(String url, FetchCallback callback) {
        new UrlFetchTask3(this, url, callback).run();
    }
}
