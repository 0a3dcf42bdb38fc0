/*
 * Reduces three enum settings to booleans, each true only for one specific constant; defaults()
 * builds the flags from the DEFAULT constants.
 */
package com.apptimize;

class StateFlags {
    final boolean primary;
    final boolean active;
    final boolean sticky;

    public StateFlags(final Visibility visiblePredicate, final Scope appPredicate, final Level cleaningPolicy) {
        this.primary = visiblePredicate == Visibility.PRIMARY;
        this.active = appPredicate == Scope.ACTIVE;
        this.sticky = cleaningPolicy == Level.STICKY;
    }

    public static StateFlags defaults() {
        return new StateFlags(Visibility.DEFAULT, Scope.DEFAULT, Level.DEFAULT);
    }
}
