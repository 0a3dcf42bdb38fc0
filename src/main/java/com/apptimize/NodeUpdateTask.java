package com.apptimize;

class NodeUpdateTask extends SdkMessage {
    final NodeVisitor attachVisitor;
    final ViewNode node;

    @Override
    public void run() {
        node.replaceChildren();
    }

    NodeUpdateTask(NodeVisitor visitor, ViewNode viewNode) {
        super();
        attachVisitor = visitor;
        node = viewNode;
    }
}
