/*
 * Stores one event entry with the uploader and may also hand it to the owner's forwarder under a
 * fixed store key.
 */
package com.apptimize;

class EntryStoreTask extends SdkMessage {
    final EventUploader uploader;
    final RequestBuilder entryToAddBuilder;
    final EntryStoreFlushing entryStoreFlushing;

    EntryStoreTask(
            final EventUploader uploader,
            final RequestBuilder entryToAdd,
            final EntryStoreFlushing entryStoreFlushing) {
        this.uploader = uploader;
        this.entryToAddBuilder = entryToAdd;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        // When enabled, the entry is added on the event thread; with EventRecord.enabled false the
        // task stops there, so forwarding happens only when recording is on or the config is
        // disabled.
        if (uploader.owner.context.getConfig().isEnabled()) {
            uploader.assertEventThread();
            uploader.addEntry(entryToAddBuilder, entryStoreFlushing);
            if (!EventRecord.enabled) {
                return;
            }
        }
        // The forwarder is optional, and forwarding is skipped when it is null.
        if (uploader.owner.forwarder != null) uploader.owner.forwarder.add(storeKey, entryToAddBuilder, entryStoreFlushing);
    }

    private static final String storeKey = "".intern();
}
