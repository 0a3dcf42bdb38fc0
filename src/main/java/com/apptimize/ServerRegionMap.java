/*
 * Maps each ServerRegion ordinal to a small index, DEFAULT to 1 and EUCS to 2, leaving 0 for other
 * constants; NoSuchFieldError is ignored when a constant is absent.
 */
package com.apptimize;

class ServerRegionMap {
    static final int[] regionIndex = new int[ApptimizeOptions.ServerRegion.values().length]; static {
        try { regionIndex[ApptimizeOptions.ServerRegion.DEFAULT.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { regionIndex[ApptimizeOptions.ServerRegion.EUCS.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
    }
}
