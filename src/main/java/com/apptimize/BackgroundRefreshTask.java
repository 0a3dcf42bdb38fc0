package com.apptimize;

class BackgroundRefreshTask extends SdkMessage {
    final SettingsStore owner;

    BackgroundRefreshTask(SettingsStore settingsStore) {
        this.owner = settingsStore;
    }

    @Override
    public void run() {
        // the save ends by telling the other processes, which is done on the SDK worker thread
        this.owner.sdk.getWorker().runSync(new SdkMessage() {
            @Override
            public void run() {
                owner.saveAll();
            }
        });
    }
}
