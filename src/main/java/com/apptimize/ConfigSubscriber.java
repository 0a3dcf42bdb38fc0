package com.apptimize;

/** Listener for ConfigManager: config changes, snapshot switches and newly published results. */
public interface ConfigSubscriber {
    void onConfigChanged();

    void onProcessChanged(ConfigSnapshot from, ConfigSnapshot to, SnapshotOrigin origin);

    void onResults(boolean overrideActive, AssignmentResults results);
}
