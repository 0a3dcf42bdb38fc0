package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Connects an AdapterView to its node: data changes refresh the node, added or removed items rebuild its children.
 */
public class AdapterBinder {
    private final ViewManager manager;

    public AdapterBinder(ViewManager manager, SdkContext callbacks) {
        this.manager = manager;
    }

    public void bind(AdapterView<?> view, AdapterViewNode node) {
        Adapter adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new AdapterViewTracker(manager, node));
        }
        view.setOnHierarchyChangeListener(new AdapterHierarchyListener(manager, node));
    }
}
