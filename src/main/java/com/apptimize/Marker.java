package com.apptimize;

public interface Marker {
    // marker interface
}
