package com.apptimize;

import java.util.Iterator;

class SubscriberNotifyTask extends SdkMessage {
    final ConfigNotifyTask configNotifyTask;

    SubscriberNotifyTask(ConfigNotifyTask configNotifyTask) {
        super();
        this.configNotifyTask = configNotifyTask;
    }

    @Override
    public void run() {
        boolean singleStep = RuntimeFlags.singleStep;
        for (Iterator iterator = this.configNotifyTask.configManager.subscribers.iterator(); iterator.hasNext();) {
            ConfigSubscriber subscriber = (ConfigSubscriber) iterator.next();
            subscriber.onConfigChanged();
            if (singleStep) {
                break;
            }
        }
    }
}
