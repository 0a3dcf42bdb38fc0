/*
 * Mutable holder pairing a pending request, URL and timestamp with its AgentHooks.
 */
package com.apptimize;

class PendingEntry {
    PendingRequest request;
    String url;
    long timestamp;
    final AgentHooks agent;

    PendingEntry(AgentHooks agent) {
        this.agent = agent;
    }
}
