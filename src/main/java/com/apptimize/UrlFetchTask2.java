package com.apptimize;

class UrlFetchTask2 extends SdkMessage {
    final UrlFetchTask3 owner;

    UrlFetchTask2(UrlFetchTask3 streamProviderAnonymousInnerClass) {
        this.owner = streamProviderAnonymousInnerClass;
    }

    @Override
    public void run() {
        this.owner.owner.owner.fetcher.fetch(this.owner.url, new UrlFetchCallback(this));
    }
}
