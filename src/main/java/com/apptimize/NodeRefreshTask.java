package com.apptimize;

class NodeRefreshTask extends SdkMessage {
    final NodeObserver outer;
    final ViewNode val$node;

    @Override
    public void run() {
        val$node.refreshState();
    }

    NodeRefreshTask(NodeObserver observer, ViewNode viewnode) {
        super();
        outer = observer;
        val$node = viewnode;
    }
}
