package com.apptimize;

public interface MetaDataProcessor {
    void preprocess(ConfigNode configNode, SdkMessage sdkMessage);

    void postprocess(ConfigNode configNode, SdkMessage sdkMessage);
}
