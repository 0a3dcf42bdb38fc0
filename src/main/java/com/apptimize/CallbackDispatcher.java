package com.apptimize;

/**
 * Passes the events of the items and conditions that apply to a view on to the dashboard link.
 */
public class CallbackDispatcher {
    final ViewEditor editor;

    public CallbackDispatcher(ViewEditor editor) {
        this.editor = editor;
    }

    public void dispatch(Object event) {
        if (event != null && editor.eventReporter != null) {
            editor.eventReporter.reportEvent(event);
        }
    }
}
