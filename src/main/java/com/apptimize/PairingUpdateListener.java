package com.apptimize;

/** On a pairing update, re-reads the pairing code and passes the paired state on to the dashboard link. */
final class PairingUpdateListener implements Runnable {
    final DevicePairingManager owner;

    PairingUpdateListener(DevicePairingManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh();
        owner.notifyListener();
    }
}
