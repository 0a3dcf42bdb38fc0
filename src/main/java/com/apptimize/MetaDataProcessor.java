package com.apptimize;

/**
 * Processors receive a config snapshot and a callback. PreprocessTask chains preprocess calls
 * through that callback.
 */
public interface MetaDataProcessor {
    void preprocess(ConfigNode snapshot, SdkMessage callback);

    void postprocess(ConfigNode snapshot, SdkMessage callback);
}
