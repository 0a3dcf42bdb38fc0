/*
 * Wraps another ActivityCallbacks so background, activity enter and activity exit events reach it
 * only while a ProcessGuard is off, and a null guard never blocks. Each of the three methods
 * checks the guard before and after delegating.
 */
package com.apptimize;

import android.app.Activity;

/*
 * Forwards callbacks to the delegate unless the state is enabled, and resets
 * the helper if the state became enabled during the call.
 */
class GuardedLifecycleCallbacks implements ActivityCallbacks {
  private final ProcessGuard state;
  private final ActivityCallbacks delegate;

  public GuardedLifecycleCallbacks(ProcessGuard state, ActivityCallbacks delegate) {
    this.state = state;
    this.delegate = delegate;
  }

  @Override
  public void onBackground() {
    if (state != null && state.isEnabled()) {
      return;
    }
    delegate.onBackground();
    // Re-reading the guard after the call catches a switch made during the delegate's work; the
    // reset runs only then, never when the event was skipped above.
    if (state != null && state.isEnabled()) {
      ApptimizeHelper.reset();
    }
  }

  @Override
  public void onActivityEnter(Activity activity) {
    if (state != null && state.isEnabled()) {
      return;
    }
    delegate.onActivityEnter(activity);
    if (state != null && state.isEnabled()) {
      ApptimizeHelper.reset();
    }
  }

  @Override
  public void onActivityExit(Activity activity) {
    if (state != null && state.isEnabled()) {
      return;
    }
    delegate.onActivityExit(activity);
    if (state != null && state.isEnabled()) {
      ApptimizeHelper.reset();
    }
  }
}
