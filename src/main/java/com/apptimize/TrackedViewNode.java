package com.apptimize;

import android.view.View;

/**
 * Node of an item view inside a collection: the view is reused for other items, so its state is recomputed when
 * it is laid out again, and its start/stop events fire as it is attached and detached.
 */
public class TrackedViewNode extends ViewTracker {
    public TrackedViewNode(View view, ViewNode parent, Integer index, ViewManager manager) {
        super(view, parent, index, manager);
        view.addOnLayoutChangeListener(new NodeObserver(manager, this));
        view.addOnAttachStateChangeListener(new NodeAttachListener(manager, this));
    }
}
