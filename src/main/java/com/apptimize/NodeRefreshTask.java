/*
 * Message whose run asks its view node to refresh its state; the observer passed in is kept
 * alongside.
 */
package com.apptimize;

class NodeRefreshTask extends SdkMessage {
    final NodeObserver layoutObserver;
    final ViewNode node;

    @Override
    public void run() {
        node.refreshState();
    }

    NodeRefreshTask(NodeObserver observer, ViewNode viewNode) {
        super();
        layoutObserver = observer;
        node = viewNode;
    }
}
