/*
 * Sets one bound property value on a view while the tracker's updating flag is raised.
 */
package com.apptimize;

import android.view.View;

class PropertyValueApplyTask extends SdkMessage {
    final ViewTracker node;
    final View view;
    final ValueBinding binding;
    final Object value;

    @Override
    public void run() {
        // The old flag is saved and then restored in finally, so a nested apply keeps the outer
        // state and a throwing setValue cannot leave the flag stuck on.
        boolean previous = node.updating;
        node.updating = true;
        try {
            binding.setValue(view, value);
        } finally {
            node.updating = previous;
        }
    }

    PropertyValueApplyTask(ViewTracker viewNode, ValueBinding valueBinding, View boundView, Object newValue) {
        super();
        node = viewNode;
        binding = valueBinding;
        view = boundView;
        value = newValue;
    }
}
