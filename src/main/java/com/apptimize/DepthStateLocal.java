package com.apptimize;

/** Gives each thread of a {@link ThreadDepthCounter} its own depth, starting at 0. */
class DepthStateLocal extends ThreadLocal<DepthState> {
    @Override
    protected DepthState initialValue() {
        return new DepthState();
    }
}
