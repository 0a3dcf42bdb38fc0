package com.apptimize;

class BackgroundRefreshTask extends SdkMessage {
    final SettingsStore owner;

    BackgroundRefreshTask(SettingsStore settingsStore) {
        this.owner = settingsStore;
    }

    @Override
    public void run() {
        this.owner.saveAll();
    }
}
