package com.apptimize;

/** Passes the outcome of a stream fetch on to the callback that asked for it. */
class UrlFetchCallback extends FetchCallback {
    final UrlFetchTask2 task;

    UrlFetchCallback(UrlFetchTask2 task) {
        this.task = task;
    }

    @Override
    void onResponse(String url, int status, String body) {
        task.owner.callback.onResponse(url, status, body);
    }

    @Override
    void onFailure(String url, Exception e) {
        task.owner.callback.onFailure(url, e);
    }
}
