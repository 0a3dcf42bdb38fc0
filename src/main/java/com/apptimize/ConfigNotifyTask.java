/*
 * Hands config-change notification to the thread pool, so subscribers are called on a pool thread
 * rather than on the thread running this task.
 */
package com.apptimize;

class ConfigNotifyTask extends SdkMessage {
    final ConfigManager configManager;

    ConfigNotifyTask(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        ThreadPoolFactory.submit(ConfigManager.logTag, new SubscriberNotifyTask(this));
    }
}
