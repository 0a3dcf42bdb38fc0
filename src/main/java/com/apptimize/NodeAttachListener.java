package com.apptimize;

import android.view.View;

/**
 * Rebuilds a node and fires its start events when its view is attached; fires its stop events when detached.
 */
class NodeAttachListener implements View.OnAttachStateChangeListener {
    private final ViewManager manager;
    private final ViewNode node;

    NodeAttachListener(ViewManager manager, ViewNode node) {
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        manager.getScheduler().post(new NodeUpdateTask(this, node));
        manager.getScheduler().post(new NodeHandleTask(this, node));
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        node.fireStopEvents();
    }
}
