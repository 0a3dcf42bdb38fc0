package com.apptimize;

class NodeUpdateTask extends SdkMessage {
    final NodeVisitor outer;
    final ViewNode val$node;

    @Override
    public void run() {
        val$node.replaceChildren();
    }

    NodeUpdateTask(NodeVisitor visitor, ViewNode viewnode) {
        super();
        outer = visitor;
        val$node = viewnode;
    }
}
