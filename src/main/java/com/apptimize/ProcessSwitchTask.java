package com.apptimize;

class ProcessSwitchTask extends SdkMessage {
    final ConfigSnapshot from;
    final ConfigSnapshot to;
    final OtherProcessCallback onOtherProcess;
    final ConfigManager owner;

    ProcessSwitchTask(ConfigManager configManager, ConfigSnapshot configSnapshot, ConfigSnapshot configSnapshot2, OtherProcessCallback otherProcessCallback) {
        this.owner = configManager;
        this.from = configSnapshot;
        this.to = configSnapshot2;
        this.onOtherProcess = otherProcessCallback;
    }

    @Override
    public void run() {
        TaskRunner.post(ConfigManager.logTag, new ProcessSwitchNotifier(this));
    }
}
