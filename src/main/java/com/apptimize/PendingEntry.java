package com.apptimize;

class PendingEntry {
    PendingRequest request;
    String url;
    long timestamp;
    final AgentHooks outer;

    private PendingEntry(AgentHooks agent) {
        this.outer = agent;
    }
}
