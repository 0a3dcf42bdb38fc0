package com.apptimize;

/** The link to the native hook engine: the result of its initialisation and what its init task reports to. */
class NativeBridge {
    static final String LOG_TAG = NativeBridge.class.getSimpleName();
    static volatile Integer initResult;

    final SdkCallbacks dependencies;
    final String callbackSignature;

    NativeBridge(SdkCallbacks dependencies, String callbackSignature) {
        this.dependencies = dependencies;
        this.callbackSignature = callbackSignature;
    }
}
