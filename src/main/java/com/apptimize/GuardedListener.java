/*
 * Wraps an event listener so events reach it only while the process guard is absent or disabled.
 * If handling an event leaves the guard enabled, it calls ApptimizeHelper.reset().
 */
package com.apptimize;

import android.app.Activity;

/**
 * Wraps an {@link AppEventListener} and skips it while the
 * {@link ProcessGuard} guard is enabled.
 */
class GuardedListener implements AppEventListener {
    private final ProcessGuard guard;
    private final AppEventListener delegate;

    public GuardedListener(ProcessGuard guard, AppEventListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onAppEvent() {
        if (guard == null || !guard.isEnabled()) {
            delegate.onAppEvent();
            postEnabledUpdate();
        }
    }

    @Override
    public void onActivityEvent(Activity activity) {
        if (guard == null || !guard.isEnabled()) {
            delegate.onActivityEvent(activity);
            postEnabledUpdate();
        }
    }

    /**
     * This check runs right after the delegate has handled an event, so it sees a guard that the
     * delegate's work turned on.
     */
    private void postEnabledUpdate() {
        if (guard != null && guard.isEnabled()) {
            ApptimizeHelper.reset();
        }
    }
}
