/*
 * TreeSet using natural ordering that also keeps a SortedRegistry reference.
 */
package com.apptimize;

import java.util.TreeSet;

class OrderedSet extends TreeSet {
    final SortedRegistry registry;

    OrderedSet(SortedRegistry registry) {
        this.registry = registry;
    }
}
