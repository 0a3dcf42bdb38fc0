package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends SdkMessage {
    final SdkMessage completionCallback;
    final ConfigContext newMetaMetaData;
    final Experiment newMetaData;
    final AssignmentResults previousResultsV3;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvaluationContext filterState;
    final ConfigManager owner;
    final ConfigSession metaMetaDataManager;
    final int sequenceNumber;

    MetaDataUpdateTask(ConfigManager configManager, ConfigSession metaMetaDataManager, int i, ConfigContext configContext, Experiment viewModel, AssignmentResults configParser, Set set, boolean z, EvaluationContext evaluationContext, SdkMessage sdkMessage) {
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
        ConfigContext configContextA = this.metaMetaDataManager.getContext();
        // skip if a newer sequence from this same process is already stored
        if (configContextA == null || configContextA.getConfig().getRevision() <= this.sequenceNumber || configContextA.getTag() == null || !Util.getTag().equals(configContextA.getTag())) {
            this.metaMetaDataManager.setContext(this.newMetaMetaData);
            this.owner.processResponse(this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withRevision(this.sequenceNumber));
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
