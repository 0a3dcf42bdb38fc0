package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringFetchTask extends SdkMessage {
    final SyncStringResolver outer;
    final AtomicReference<String> result;

    StringFetchTask(SyncStringResolver outer, AtomicReference<String> result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(outer.getName());
    }
}
