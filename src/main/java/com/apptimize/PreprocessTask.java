package com.apptimize;

final class PreprocessTask extends SdkMessage {
    final ListNode preprocessors;
    final SdkMessage completionCallback;
    final ConfigNode metaData;

    PreprocessTask(ListNode listNode, SdkMessage sdkMessage, ConfigNode configNode) {
        this.preprocessors = listNode;
        this.completionCallback = sdkMessage;
        this.metaData = configNode;
    }

    @Override
    public void run() {
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (!EventRecord.controlFlag) {
                return;
            }
        }
        ((MetaDataProcessor) this.preprocessors.getValue()).preprocess(this.metaData, ConfigManager.createTask(this.metaData, this.preprocessors.getNext(), this.completionCallback));
    }
}
