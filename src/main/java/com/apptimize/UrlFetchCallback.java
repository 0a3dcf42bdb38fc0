package com.apptimize;

/** Passes the outcome of a stream fetch on to the callback that asked for it. */
class UrlFetchCallback extends FetchCallback {
    final NetworkFetchTask task;

    UrlFetchCallback(NetworkFetchTask task) {
        this.task = task;
    }

    @Override
    void onResponse(String url, int status, String body) {
        task.dispatch.callback.onResponse(url, status, body);
    }

    @Override
    void onFailure(String url, Exception e) {
        task.dispatch.callback.onFailure(url, e);
    }
}
