package com.apptimize;

class AdapterViewUpdateTask extends SdkMessage {
    final ViewTreeBinder outer;
    final AdapterViewNode val$adapterViewNode;

    @Override
    public void run() {
        val$adapterViewNode.replaceChildren();
    }

    AdapterViewUpdateTask(ViewTreeBinder viewtreebinder, AdapterViewNode adapterviewnode) {
        super();
        outer = viewtreebinder;
        val$adapterViewNode = adapterviewnode;
    }
}
