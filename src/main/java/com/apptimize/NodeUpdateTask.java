/*
 * Message whose run calls replaceChildren on its view node; the attach listener it was constructed
 * with is kept alongside.
 */
package com.apptimize;

class NodeUpdateTask extends SdkMessage {
    final NodeAttachListener attachListener;
    final ViewNode node;

    @Override
    public void run() {
        node.replaceChildren();
    }

    NodeUpdateTask(NodeAttachListener listener, ViewNode viewNode) {
        super();
        attachListener = listener;
        node = viewNode;
    }
}
