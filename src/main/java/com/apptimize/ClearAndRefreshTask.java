package com.apptimize;

class ClearAndRefreshTask extends SdkMessage {
    final PairingUpdateListener owner;

    ClearAndRefreshTask(PairingUpdateListener refreshCallback) {
        this.owner = refreshCallback;
    }

    @Override
    public void run() {
        synchronized (this.owner.owner) {
            this.owner.owner.pendingTask.set(null);
            this.owner.owner.refresh();
        }
    }
}
