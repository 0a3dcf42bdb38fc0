package com.apptimize;

class ResultsPublishTask extends SdkMessage {
    final ConfigParser newResultsV3;
    final ConfigManager owner;

    ResultsPublishTask(ConfigManager configManager, ConfigParser configParser) {
        this.owner = configManager;
        this.newResultsV3 = configParser;
    }

    @Override
    public void run() {
        TaskRunner.post(ConfigManager.logTag, new ResultsListenerNotifier(this));
    }
}
