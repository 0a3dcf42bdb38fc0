package com.apptimize;

import android.view.ViewGroup;

/**
 * Node of a collection view that is not an AdapterView: its children are rebuilt when views are added or removed.
 */
public class GroupViewNode extends ViewTracker {
    public GroupViewNode(ViewGroup view, ViewNode parent, Integer index, ViewManager manager) {
        super(view, parent, index, manager);
        view.setOnHierarchyChangeListener(new NodeHierarchyListener(manager, this));
    }
}
