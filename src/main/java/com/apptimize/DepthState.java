package com.apptimize;

/** One thread's depth for {@link ThreadDepthCounter}. */
class DepthState {
    private int depth;

    static int getDepth(DepthState state) {
        return state.depth;
    }

    static void setDepth(DepthState state, int depth) {
        state.depth = depth;
    }
}
