package com.apptimize;

/** Told when the SDK's experiments change. */
public interface UpdateListener {
    void onUpdate();
}
