/*
 * When run, calls applyState(true) on the owner of the given state change handler.
 */
package com.apptimize;

class StateApplyTask extends SdkMessage {
    final StateChangeHandler owner;

    StateApplyTask(StateChangeHandler stateChangeHandler) {
        this.owner = stateChangeHandler;
    }

    @Override
    public void run() {
        this.owner.owner.applyState(true);
    }
}
