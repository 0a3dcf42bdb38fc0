package com.apptimize;

/** Hands the response to one of UrlFetchTask's targeting URLs to the metadata sync manager. */
class ResponseCallback extends FetchCallback {
    final UrlFetchTask task;

    ResponseCallback(UrlFetchTask task) {
        this.task = task;
    }

    @Override
    void onResponse(String url, int status, String body) {
        task.listener.onUrlResponse(task.urlsHash, url, status, body);
    }

    @Override
    void onFailure(String url, Exception e) {
        Logger.logException(MetadataSync.TAG, url, e);
        task.listener.onUrlResponse(task.urlsHash, url, -1, null);
    }
}
