/*
 * Applies a new metadata context and response to a config session unless the stored context is
 * newer from the same source. When it applies, it stores the new context and has the config
 * manager process the response. The call gets the previous results, the forced variants and the
 * filter state stamped with this sequence number. It then runs the optional completion callback.
 * When the check fails, the whole update is skipped, including the callback.
 */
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
    final ConfigSession session;
    final int sequenceNumber;

    MetaDataUpdateTask(ConfigManager configManager, ConfigSession session, int sequenceNumber, ConfigContext newMetaMetaData, Experiment newMetaData, AssignmentResults previousResultsV3, Set variantsForced, boolean variantsForcedShowHotfixes, EvaluationContext filterState, SdkMessage completionCallback) {
        this.owner = configManager;
        this.session = session;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ConfigContext stored = this.session.getContext();
        // skip if a newer sequence from this same process is already stored
        if (stored == null || stored.getConfig().getRevision() <= this.sequenceNumber || stored.getTag() == null || !Util.getTag().equals(stored.getTag())) {
            // Set first, so the session already holds the new context by the time processResponse
            // runs.
            this.session.setContext(this.newMetaMetaData);
            this.owner.processResponse(this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withRevision(this.sequenceNumber));
            // A null callback is allowed and simply not run.
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
