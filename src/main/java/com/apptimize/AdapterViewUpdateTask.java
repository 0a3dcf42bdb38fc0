/*
 * Message whose run calls replaceChildren on the adapter view node it was constructed with; a
 * hierarchy listener is stored alongside the node.
 */
package com.apptimize;

class AdapterViewUpdateTask extends SdkMessage {
    final AdapterHierarchyListener hierarchyListener;
    final AdapterViewNode node;

    @Override
    public void run() {
        node.replaceChildren();
    }

    AdapterViewUpdateTask(AdapterHierarchyListener listener, AdapterViewNode adapterViewNode) {
        super();
        hierarchyListener = listener;
        node = adapterViewNode;
    }
}
