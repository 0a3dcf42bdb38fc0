package com.apptimize;

/**
 * Refreshes the state of all bound nodes.
 */
public class StateBinder {
    final ViewManager manager;

    public StateBinder(ViewManager manager) {
        this.manager = manager;
    }

    void applyState(boolean all) {
        for (ViewNode node : manager.getStates()) {
            if (all) {
                node.replaceChildren();
            }
            node.refreshState();
        }
    }
}
