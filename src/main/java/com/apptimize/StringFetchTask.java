package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the id that the SDK knows the user by (the one variants are assigned with). */
class StringFetchTask extends SdkMessage {
    final SyncStringResolver resolver;
    final AtomicReference<String> result;

    StringFetchTask(SyncStringResolver resolver, AtomicReference<String> result) {
        this.resolver = resolver;
        this.result = result;
    }

    @Override
    public void run() {
        ModuleRunner core = Apptimize.manager.core;
        result.set(core != null ? core.installId : null);
    }
}
