/*
 * On every layout change of the view, posts a NodeRefreshTask for the node to the manager's
 * scheduler, so the refresh runs through the scheduler and not inside the layout callback.
 */
package com.apptimize;

import android.view.View;

/**
 * Recomputes a node's state when its view is laid out again.
 */
class NodeObserver implements View.OnLayoutChangeListener {
    private final ViewManager manager;
    private final ViewNode node;

    NodeObserver(ViewManager manager, ViewNode node) {
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        manager.getScheduler().post(new NodeRefreshTask(this, node));
    }
}
