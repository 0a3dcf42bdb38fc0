package com.apptimize;

/** Answer of the pairing poll: a successful answer means the pairing code was claimed on the dashboard. */
final class PairingRequestCallback extends FetchCallback {
    final PairingRequestTask owner;

    PairingRequestCallback(PairingRequestTask owner) {
        this.owner = owner;
    }

    @Override
    void onResponse(String url, int status, String body) {
        if (status >= 200 && status < 300) {
            owner.owner.devicePairingManager.pairingRequested.set(true);
        }
    }

    @Override
    void onFailure(String url, Exception e) {
        Logger.warn(DevicePairingManager.LOG_TAG, "Pairing request failed: " + url, e);
    }
}
