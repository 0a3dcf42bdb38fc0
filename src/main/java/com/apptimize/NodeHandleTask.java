package com.apptimize;

class NodeHandleTask extends SdkMessage {
    final ViewNode node;
    final NodeVisitor owner;

    NodeHandleTask(NodeVisitor owner, ViewNode node) {
        super();
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.fireStartEvents();
    }
}
