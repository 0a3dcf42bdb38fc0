package com.apptimize;

/**
 * On a pairing update, drops the pending poll and polls again with the pairing code read anew, then passes the paired
 * state on to the dashboard link.
 */
final class PairingUpdateListener implements Runnable {
    final DevicePairingManager owner;

    PairingUpdateListener(DevicePairingManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new ClearAndRefreshTask(this).run();
        owner.notifyListener();
    }
}
