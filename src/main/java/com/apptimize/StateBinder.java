/*
 * Walks every node the ViewManager holds and refreshes each one, first rebuilding its children
 * when a full pass is requested.
 */
package com.apptimize;

/**
 * Refreshes the state of all bound nodes.
 */
public class StateBinder {
    final ViewManager manager;
    final StateChangeHandler handler;

    public StateBinder(ViewManager manager) {
        this.manager = manager;
        this.handler = new StateChangeHandler(this);
    }

    void applyState(boolean all) {
        for (ViewNode node : manager.getNodes()) {
            if (all) {
                node.replaceChildren();
            }
            node.refreshState();
        }
    }
}
