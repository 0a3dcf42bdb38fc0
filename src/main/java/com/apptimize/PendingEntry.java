package com.apptimize;

class PendingEntry {
    PendingRequest request;
    String url;
    long timestamp;
    final AgentHooks outer;

    PendingEntry(AgentHooks agent) {
        this.outer = agent;
    }
}
