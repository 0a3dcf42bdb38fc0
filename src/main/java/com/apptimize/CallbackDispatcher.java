package com.apptimize;

/**
 * Passes the events of the items and conditions that apply to a view on to the dashboard link.
 */
public class CallbackDispatcher {
    final ViewTracker2 tracker;

    public CallbackDispatcher(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    public void dispatch(Object event) {
        if (event != null && tracker.eventReporter != null) {
            tracker.eventReporter.reportEvent(event);
        }
    }
}
