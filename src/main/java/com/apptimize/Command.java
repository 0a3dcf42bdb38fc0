package com.apptimize;

/** A unit of work that is run on request. */
public interface Command {
    void execute();
}
