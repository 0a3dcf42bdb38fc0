/*
 * Walks a linked list of preprocessors. Each preprocessor's preprocess call gets the metadata and,
 * as its callback, a new PreprocessTask for the rest of the list. When the list runs out, the
 * completion callback runs.
 */
package com.apptimize;

final class PreprocessTask extends SdkMessage {
    final ListNode preprocessors;
    final SdkMessage completionCallback;
    final ConfigNode metaData;

    PreprocessTask(ListNode preprocessors, SdkMessage completionCallback, ConfigNode metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // A null list means no preprocessors remain.
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (!EventRecord.controlFlag) {
                return;
            }
        }
        ((MetaDataProcessor) this.preprocessors.getValue()).preprocess(this.metaData, ConfigManager.createPreprocessTask(this.metaData, this.preprocessors.getNext(), this.completionCallback));
    }
}
