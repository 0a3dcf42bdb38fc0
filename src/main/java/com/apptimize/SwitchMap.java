/*
 * Holds lookup tables that map Kind and Mode ordinals to case numbers starting at 1, so a switch
 * over these enums can index an int array; any constant not listed keeps 0. Each assignment
 * catches NoSuchFieldError, so a missing enum constant leaves its slot at 0 instead of failing
 * class initialization.
 */
package com.apptimize;

class SwitchMap {
    static final int[] kindOrdinalMap = new int[Kind.values().length];
    static final int[] modeOrdinalMap;

    static {
        try {
            kindOrdinalMap[Kind.THIRD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            kindOrdinalMap[Kind.FIFTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            kindOrdinalMap[Kind.SECOND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            kindOrdinalMap[Kind.FOURTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        modeOrdinalMap = new int[Mode.values().length];
        try {
            modeOrdinalMap[Mode.SECOND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeOrdinalMap[Mode.FIRST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeOrdinalMap[Mode.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
