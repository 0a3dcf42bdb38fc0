package com.apptimize;

/**
 * Where a tracked event came from: the app itself, or another analytics library whose calls are intercepted (by the
 * shape of their properties: a Bundle, a Map or a JSONObject).
 */
public enum EventSource {
    APP,
    BUNDLE,
    MAP,
    JSON
}
