/*
 * Posts an AdapterViewRefreshTask for its node to the manager's scheduler whenever the adapter
 * reports its data changed or invalidated; both events are handled the same way.
 */
package com.apptimize;

import android.database.DataSetObserver;

/**
 * Recomputes an AdapterView node's state when the adapter's data changes.
 */
class AdapterViewTracker extends DataSetObserver {
    private final ViewManager manager;
    private final AdapterViewNode node;

    AdapterViewTracker(ViewManager manager, AdapterViewNode node) {
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void onChanged() {
        manager.getScheduler().post(new AdapterViewRefreshTask(this, node));
    }

    @Override
    public void onInvalidated() {
        manager.getScheduler().post(new AdapterViewRefreshTask(this, node));
    }
}
