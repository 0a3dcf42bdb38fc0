package com.apptimize;

class NodeDetachTask extends SdkMessage {
    final NodeBinder outer;
    final ViewNode val$node;

    @Override
    public void run() {
        val$node.replaceChildren();
    }

    NodeDetachTask(NodeBinder nodebinder, ViewNode viewnode) {
        super();
        outer = nodebinder;
        val$node = viewnode;
    }
}
