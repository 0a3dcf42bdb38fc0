package com.apptimize;

/**
 * Posts a full state refresh of the owner's nodes.
 */
class StateChangeHandler {
    final StateBinder owner;

    StateChangeHandler(StateBinder owner) {
        this.owner = owner;
    }

    /** Rebuilds the children of every bound node and matches them again, after the work already queued. */
    void onStateChanged() {
        owner.manager.getScheduler().schedule(new StateApplyTask(this));
    }
}
