/*
 * Clears the owner's pending task slot and then refreshes the owner, with both steps inside one
 * lock on that owner.
 */
package com.apptimize;

class ClearAndRefreshTask extends SdkMessage {
    final PairingUpdateListener owner;

    ClearAndRefreshTask(PairingUpdateListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        synchronized (this.owner.owner) {
            this.owner.owner.pendingTask.set(null);
            this.owner.owner.refresh();
        }
    }
}
