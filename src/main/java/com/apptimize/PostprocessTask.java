/*
 * Walks a linked chain of metadata processors. Each run passes the metadata to the head
 * processor's postprocess along with a new task for the rest of the chain, and the completion
 * callback runs once the chain is used up.
 */
package com.apptimize;

final class PostprocessTask extends SdkMessage {
    final SdkMessage completionCallback;
    final ConfigNode metaData;
    final ListNode preprocessors;

    PostprocessTask(ListNode preprocessors, SdkMessage completionCallback, ConfigNode metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // A null chain means every processor has finished.
        if(this.preprocessors == null) {
            this.completionCallback.run();
            if(!RuntimeFlags.singleStep) {
                return;
            }
        }

        ((MetaDataProcessor)this.preprocessors.getValue()).postprocess(this.metaData, ConfigManager.createPostprocessTask(this.metaData, this.preprocessors.getNext(), this.completionCallback));
    }
}
