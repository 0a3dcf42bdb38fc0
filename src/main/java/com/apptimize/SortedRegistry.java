package com.apptimize;

/** The registry whose entries {@link OrderedSet} keeps sorted. */
class SortedRegistry {
}
