package com.apptimize;

import android.view.View;

/**
 * Node of a view bound for event recording; its index is set apart from the parent.
 */
public class RecordViewNode extends ViewTracker {
    public RecordViewNode(View view, ViewNode parent, Integer index, ViewManager manager) {
        super(view, parent, index, manager);
    }

    public void setDepth(Integer depth) {
        this.viewIndex = depth;
        refreshState();
    }
}
