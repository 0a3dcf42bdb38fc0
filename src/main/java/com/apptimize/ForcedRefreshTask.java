package com.apptimize;

class ForcedRefreshTask extends SdkMessage {
    final Experiment metaData;
    final TestManager owner;
    final String val$urlHash;
    final String val$etag;
    final boolean val$force;

    ForcedRefreshTask(TestManager testManager, Experiment viewModel, String str, String str2, boolean z) {
        this.owner = testManager;
        this.metaData = viewModel;
        this.val$urlHash = str;
        this.val$etag = str2;
        this.val$force = z;
    }

    @Override
    public void run() {
        this.owner.processMetaData(this.metaData, this.val$urlHash, this.val$etag, this.val$force);
    }
}
