/*
 * Tracks nesting depth separately for each thread through a ThreadLocal DepthState, so changes on
 * one thread never affect another thread's getDepth.
 */
package com.apptimize;

public class ThreadDepthCounter {
    private ThreadLocal<DepthState> depth = new DepthStateLocal();

    public void increment() {
        DepthState localDepth = depth.get();
        DepthState.setDepth(localDepth, DepthState.getDepth(localDepth) + 1);
    }

    public void decrement() {
        DepthState localDepth = depth.get();
        DepthState.setDepth(localDepth, DepthState.getDepth(localDepth) - 1);
    }

    public int getDepth() {
        return DepthState.getDepth(depth.get());
    }
}
