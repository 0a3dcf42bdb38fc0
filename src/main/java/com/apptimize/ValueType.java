package com.apptimize;

/** The kind of value a targeting rule compares with. */
public enum ValueType {
    SCALAR, LIST, SET, MAP, COMPOUND, PROPERTY, INVALID
}
