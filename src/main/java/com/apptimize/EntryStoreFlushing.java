package com.apptimize;

/** Whether a new event is uploaded right away or waits for the next batch. */
public enum EntryStoreFlushing {
    IMMEDIATE,
    DEFERRED
}
