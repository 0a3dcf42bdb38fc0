/*
 * Asks the dispatch's fetcher client to fetch the dispatch URL, and routes the answer to a
 * UrlFetchCallback that holds this task.
 */
package com.apptimize;

class NetworkFetchTask extends SdkMessage {
    final FetchDispatchTask dispatch;

    NetworkFetchTask(FetchDispatchTask dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void run() {
        this.dispatch.fetcher.client.fetch(this.dispatch.url, new UrlFetchCallback(this));
    }
}
