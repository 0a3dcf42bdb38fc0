package com.apptimize;

/** Receives the calls of a method hooked with {@link ReflectionUtils#registerHook}; returns the call's result. */
public interface HookCallback {
    Object onCall(Object target, Object[] args);
}
