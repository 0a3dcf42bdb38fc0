package com.apptimize;

/** A network request that a trace agent ({@link AgentHooks}) records while it is in flight. */
interface PendingRequest {
}
