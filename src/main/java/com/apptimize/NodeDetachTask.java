package com.apptimize;

class NodeDetachTask extends SdkMessage {
    final NodeBinder binder;
    final ViewNode node;

    @Override
    public void run() {
        node.replaceChildren();
    }

    NodeDetachTask(NodeBinder nodeBinder, ViewNode viewNode) {
        super();
        binder = nodeBinder;
        node = viewNode;
    }
}
