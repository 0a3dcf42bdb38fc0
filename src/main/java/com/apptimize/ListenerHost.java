/*
 * Accepts listener registrations and reports whether the host is active.
 */
package com.apptimize;

public interface ListenerHost {
    void registerListener(AppEventListener listener);
    boolean isActive();
}
