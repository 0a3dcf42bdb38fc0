/*
 * Queued message whose run fires the stored view node's start events; run touches only the node.
 */
package com.apptimize;

class NodeHandleTask extends SdkMessage {
    final ViewNode node;
    final NodeAttachListener owner;

    NodeHandleTask(NodeAttachListener owner, ViewNode node) {
        super();
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.fireStartEvents();
    }
}
