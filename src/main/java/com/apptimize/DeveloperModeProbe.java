/*
 * Reports developer mode: isDeveloperMode asks ReflectionUtils.isDebuggable on each call, while
 * isPossiblyDeveloperMode returns the flag fixed at construction.
 */
package com.apptimize;

final class DeveloperModeProbe implements DeveloperModeProvider {
    final boolean mightBeDeveloperMode;

    DeveloperModeProbe(boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }

    @Override
    public boolean isDeveloperMode() {
        return ReflectionUtils.isDebuggable();
    }

    @Override
    public boolean isPossiblyDeveloperMode() {
        return mightBeDeveloperMode;
    }
}
