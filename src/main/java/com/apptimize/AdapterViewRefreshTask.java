/*
 * Queued message whose run refreshes the stored adapter-view node's state; the owning tracker is
 * held alongside, but run touches only the node.
 */
package com.apptimize;

class AdapterViewRefreshTask extends SdkMessage {
    final AdapterViewNode adapterViewNode;
    final AdapterViewTracker owner;

    AdapterViewRefreshTask(AdapterViewTracker owner, AdapterViewNode adapterViewNode) {
        super();
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refreshState();
    }
}
