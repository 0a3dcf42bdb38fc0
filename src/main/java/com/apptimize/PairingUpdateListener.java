package com.apptimize;

/**
 * On a pairing update, drops the pending poll and polls again with the pairing code read anew; once the poll has
 * answered (waited for on the thread pool, not on the main thread), completes the pairing and passes the paired state
 * on to the dashboard link.
 */
final class PairingUpdateListener implements Runnable {
    final DevicePairingManager owner;

    PairingUpdateListener(DevicePairingManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new ClearAndRefreshTask(this).run();
        completeLater(owner);
    }

    /** Once the pending poll has answered, completes the pairing and passes the paired state on. */
    static void completeLater(final DevicePairingManager pairing) {
        ThreadPool.threadPool.execute(new SdkMessage() {
            @Override
            public void run() {
                pairing.completePairing();
                pairing.notifyListener();
            }
        });
    }
}
