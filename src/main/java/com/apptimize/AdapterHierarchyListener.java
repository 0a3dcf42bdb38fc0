/*
 * Posts an AdapterViewUpdateTask for its node to the view manager's scheduler whenever the
 * AdapterView gains or loses a child, so the node's children are rebuilt later, outside the
 * hierarchy callback.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Rebuilds an AdapterView node's children when item views are added or removed.
 */
class AdapterHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    private final ViewManager manager;
    private final AdapterViewNode node;

    AdapterHierarchyListener(ViewManager manager, AdapterViewNode node) {
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Each added or removed child posts its own task, so a batch of changes posts several.
        manager.getScheduler().post(new AdapterViewUpdateTask(this, node));
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        manager.getScheduler().post(new AdapterViewUpdateTask(this, node));
    }
}
