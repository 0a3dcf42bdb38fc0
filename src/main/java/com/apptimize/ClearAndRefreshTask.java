package com.apptimize;

class ClearAndRefreshTask extends SdkMessage {
    final RefreshCallback owner;

    ClearAndRefreshTask(RefreshCallback refreshCallback) {
        this.owner = refreshCallback;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.owner.owner.pendingTask = null;
            this.owner.owner.refresh();
        }
    }
}
