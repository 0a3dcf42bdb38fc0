/*
 * Calls onConfigChanged on each subscriber of the config manager reached through the originating
 * ConfigNotifyTask, in iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class SubscriberNotifyTask extends SdkMessage {
    final ConfigNotifyTask configNotifyTask;

    SubscriberNotifyTask(ConfigNotifyTask configNotifyTask) {
        this.configNotifyTask = configNotifyTask;
    }

    @Override
    public void run() {
        // When true, only the first subscriber is notified.
        boolean singleStep = RuntimeFlags.singleStep;
        for (Iterator<ConfigSubscriber> iterator = this.configNotifyTask.configManager.subscribers.iterator(); iterator.hasNext();) {
            ConfigSubscriber subscriber = iterator.next();
            subscriber.onConfigChanged();
            if (singleStep) {
                break;
            }
        }
    }
}
