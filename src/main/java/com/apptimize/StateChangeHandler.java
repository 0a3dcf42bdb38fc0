package com.apptimize;

/**
 * Posts a full state refresh of the owner's nodes.
 */
class StateChangeHandler {
    final StateBinder owner;

    StateChangeHandler(StateBinder owner) {
        this.owner = owner;
    }
}
