package com.apptimize;

class AdapterViewUpdateTask extends SdkMessage {
    final ViewTreeBinder binder;
    final AdapterViewNode node;

    @Override
    public void run() {
        node.replaceChildren();
    }

    AdapterViewUpdateTask(ViewTreeBinder treeBinder, AdapterViewNode adapterViewNode) {
        super();
        binder = treeBinder;
        node = adapterViewNode;
    }
}
