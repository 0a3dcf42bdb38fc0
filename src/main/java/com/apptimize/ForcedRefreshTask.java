/*
 * Defers one metadata processing call. It holds the metadata, URL hash, etag and force flag, and
 * when run passes them unchanged to the test manager's processMetaData.
 */
package com.apptimize;

class ForcedRefreshTask extends SdkMessage {
    final Experiment metaData;
    final TestManager owner;
    final String urlHash;
    final String etag;
    final boolean force;

    ForcedRefreshTask(TestManager testManager, Experiment metaData, String urlHash, String etag, boolean force) {
        this.owner = testManager;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        this.owner.processMetaData(this.metaData, this.urlHash, this.etag, this.force);
    }
}
