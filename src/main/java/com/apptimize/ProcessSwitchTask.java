package com.apptimize;

class ProcessSwitchTask extends SdkMessage {
    final ConfigSnapshot from;
    final ConfigSnapshot to;
    final SnapshotOrigin onOtherProcess;
    final ConfigManager owner;

    ProcessSwitchTask(ConfigManager configManager, ConfigSnapshot configSnapshot, ConfigSnapshot configSnapshot2, SnapshotOrigin snapshotOrigin) {
        this.owner = configManager;
        this.from = configSnapshot;
        this.to = configSnapshot2;
        this.onOtherProcess = snapshotOrigin;
    }

    @Override
    public void run() {
        TaskRunner.post(ConfigManager.logTag, new ListenerTransitionTask(this));
    }
}
