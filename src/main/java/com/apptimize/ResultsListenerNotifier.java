/*
 * Passes new assignment results, together with the config manager's current-session flag, to each
 * config subscriber. It reads both from the ResultsPublishTask that posts it.
 */
package com.apptimize;

import java.util.Iterator;

class ResultsListenerNotifier extends SdkMessage {
    final ResultsPublishTask owner;

    ResultsListenerNotifier(ResultsPublishTask resultsPublishTask) {
        this.owner = resultsPublishTask;
    }

    @Override
    public void run() {
        // When EventRecord.controlFlag is set, only the first subscriber is called.
        boolean controlFlag = EventRecord.controlFlag;
        Iterator<ConfigSubscriber> it = this.owner.owner.subscribers.iterator();
        while (it.hasNext()) {
            it.next().onResults(this.owner.owner.isCurrentSession(), this.owner.newResultsV3);
            if (controlFlag) {
                return;
            }
        }
    }
}
