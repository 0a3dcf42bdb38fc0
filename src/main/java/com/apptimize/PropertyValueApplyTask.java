package com.apptimize;

import android.view.View;

class PropertyValueApplyTask extends SdkMessage {
    final ViewTracker outer;
    final View val$view;
    final ValueBinding val$runnableProperty;
    final Object val$value;

    @Override
    public void run() {
        boolean previous = outer.updating;
        outer.updating = true;
        try {
            val$runnableProperty.setValue(val$view, val$value);
        } finally {
            outer.updating = previous;
        }
    }

    PropertyValueApplyTask(ViewTracker viewtracker, ValueBinding valuebinding, View view, Object obj) {
        super();
        outer = viewtracker;
        val$runnableProperty = valuebinding;
        val$view = view;
        val$value = obj;
    }
}
