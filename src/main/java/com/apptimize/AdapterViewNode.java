/*
 * Builds an AdapterView node's child nodes from its visible item views, indexing each by adapter
 * position rather than by child slot.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of an AdapterView: its item views are indexed by their adapter position.
 */
public class AdapterViewNode extends ViewTracker {
    public AdapterViewNode(AdapterView<?> view, ViewNode parent, Integer index, ViewManager manager) {
        super(view, parent, index, manager);
    }

    @Override
    protected List<ViewNode> buildChildren() {
        List<ViewNode> result = new ArrayList<ViewNode>();
        View view = getViewRef().get();
        // A null from the reference, or a view that is not an AdapterView, yields an empty child
        // list.
        if (!(view instanceof AdapterView)) {
            return result;
        }
        AdapterView<?> adapterView = (AdapterView<?>) view;
        int first = adapterView.getFirstVisiblePosition();
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View child = adapterView.getChildAt(i);
            if (viewManager.isForeignView(child)) {
                // Slot i shows position first + i: with first visible position 20, child 3 gets
                // index 23. Views the manager doesn't count as foreign get no node.
                result.add(viewManager.bindView(child, this, Integer.valueOf(first + i)));
            }
        }
        return result;
    }
}
