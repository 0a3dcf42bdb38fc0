package com.apptimize;

/**
 * Passes the events of the items and conditions that apply to a view on to the dashboard link.
 */
public class CallbackDispatcher {
    final ViewEditor tracker;

    public CallbackDispatcher(ViewEditor tracker) {
        this.tracker = tracker;
    }

    public void dispatch(Object event) {
        if (event != null && tracker.eventReporter != null) {
            tracker.eventReporter.reportEvent(event);
        }
    }
}
