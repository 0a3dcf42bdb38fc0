/*
 * Posts a ResultsListenerNotifier for the given results to TaskRunner under ConfigManager's log
 * tag, so subscribers are notified by a separate task rather than inline.
 */
package com.apptimize;

class ResultsPublishTask extends SdkMessage {
    final AssignmentResults newResultsV3;
    final ConfigManager owner;

    ResultsPublishTask(ConfigManager configManager, AssignmentResults configParser) {
        this.owner = configManager;
        this.newResultsV3 = configParser;
    }

    @Override
    public void run() {
        TaskRunner.post(ConfigManager.logTag, new ResultsListenerNotifier(this));
    }
}
