/*
 * Notifies each subscriber of the switch task's owner about a process change, passing the from, to
 * and origin values held by that switch task.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerTransitionTask extends SdkMessage {
    final ProcessSwitchTask processSwitchTask;

    ListenerTransitionTask(ProcessSwitchTask processSwitchTask) {
        this.processSwitchTask = processSwitchTask;
    }

    @Override
    public void run() {
        // When true, the loop stops after the first subscriber.
        boolean singleStep = RuntimeFlags.singleStep;
        for (Iterator<ConfigSubscriber> iterator = this.processSwitchTask.owner.subscribers.iterator(); iterator.hasNext();) {
            ConfigSubscriber subscriber = iterator.next();
            subscriber.onProcessChanged(this.processSwitchTask.from, this.processSwitchTask.to, this.processSwitchTask.origin);
            if (singleStep) {
                break;
            }
        }
    }
}
