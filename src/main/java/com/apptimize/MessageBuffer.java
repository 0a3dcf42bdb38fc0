package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** A bounded, thread-safe buffer: when full, the oldest item makes room for the new one. */
final class MessageBuffer<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    MessageBuffer(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.pollFirst();
        }
        items.addLast(item);
    }

    /** Returns the buffered items, oldest first, and empties the buffer. */
    synchronized Iterable<T> drain() {
        List<T> result = new ArrayList<T>(items);
        items.clear();
        return result;
    }
}
