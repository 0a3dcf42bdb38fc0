/*
 * Message whose run calls replaceChildren on its view node; the hierarchy listener given at
 * construction is only stored.
 */
package com.apptimize;

class NodeDetachTask extends SdkMessage {
    final NodeHierarchyListener hierarchyListener;
    final ViewNode node;

    @Override
    public void run() {
        node.replaceChildren();
    }

    NodeDetachTask(NodeHierarchyListener listener, ViewNode viewNode) {
        super();
        hierarchyListener = listener;
        node = viewNode;
    }
}
