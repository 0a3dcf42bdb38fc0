package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends SdkMessage {
    final SdkMessage completionCallback;
    final ConfigContext newMetaMetaData;
    final ViewModel newMetaData;
    final ConfigParser previousResultsV3;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvaluationContext filterState;
    final ConfigManager owner;
    final MetaMetaDataManager metaMetaDataManager;
    final int sequenceNumber;

    MetaDataUpdateTask(ConfigManager configManager, MetaMetaDataManager metaMetaDataManager, int i, ConfigContext configContext, ViewModel viewModel, ConfigParser configParser, Set set, boolean z, EvaluationContext evaluationContext, SdkMessage sdkMessage) {
        this.owner = configManager;
        this.metaMetaDataManager = metaMetaDataManager;
        this.sequenceNumber = i;
        this.newMetaMetaData = configContext;
        this.newMetaData = viewModel;
        this.previousResultsV3 = configParser;
        this.variantsForced = set;
        this.variantsForcedShowHotfixes = z;
        this.filterState = evaluationContext;
        this.completionCallback = sdkMessage;
    }

    @Override
    public void run() {
        ConfigContext configContextA = this.metaMetaDataManager.get();
        // skip if a newer sequence from this same process is already stored
        if (configContextA == null || configContextA.getMetadata().getSequenceNumber() <= this.sequenceNumber || configContextA.getTag() == null || !Util.getTag().equals(configContextA.getTag())) {
            this.metaMetaDataManager.set(this.newMetaMetaData);
            ConfigManager.access$400(this.owner, this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withSequenceNumber(this.sequenceNumber));
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
