package com.apptimize;

/** Supplies a value. */
public interface Provider<E> {
    E get();
}
