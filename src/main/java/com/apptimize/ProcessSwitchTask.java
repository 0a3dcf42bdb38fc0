/*
 * Holds a from/to snapshot pair and its origin. When run, it posts a ListenerTransitionTask built
 * from itself to TaskRunner under ConfigManager's log tag.
 */
package com.apptimize;

class ProcessSwitchTask extends SdkMessage {
    final ConfigSnapshot from;
    final ConfigSnapshot to;
    final SnapshotOrigin origin;
    final ConfigManager owner;

    ProcessSwitchTask(ConfigManager configManager, ConfigSnapshot from, ConfigSnapshot to, SnapshotOrigin origin) {
        this.owner = configManager;
        this.from = from;
        this.to = to;
        this.origin = origin;
    }

    @Override
    public void run() {
        TaskRunner.post(ConfigManager.logTag, new ListenerTransitionTask(this));
    }
}
