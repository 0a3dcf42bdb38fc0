package com.apptimize;

import java.util.EnumSet;
import java.util.Set;

/** Selects the categories of the user-attribute profile to read. */
public class EventFilter {
    private final Set<EventType> types;

    public EventFilter(EventType first, EventType... rest) {
        this.types = EnumSet.of(first, rest);
    }

    public boolean includes(EventType type) {
        return types.contains(type);
    }
}
