package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Rebuilds a node's children when a child view is added to or removed from its group.
 */
class NodeHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    private final ViewManager manager;
    private final ViewNode node;

    NodeHierarchyListener(ViewManager manager, ViewNode node) {
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        manager.getScheduler().post(new NodeDetachTask(this, node));
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        manager.getScheduler().post(new NodeDetachTask(this, node));
    }
}
