package com.apptimize;

import java.util.TreeSet;

class OrderedSet extends TreeSet {
    final SortedRegistry outer;

    OrderedSet(SortedRegistry configData) {
        this.outer = configData;
    }
}
