package com.apptimize;

/** An SDK listener for the activity lifecycle, registered with {@link ActivityEvents#addListener}. */
public interface ActivityCallbacks2 extends ActivityLifecycleListener {
}
