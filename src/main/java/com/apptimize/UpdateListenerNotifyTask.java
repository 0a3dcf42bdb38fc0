/*
 * Calls onUpdate on each update listener of the test manager held by the posting task, in
 * iteration order; a listener that throws stops the rest.
 */
package com.apptimize;

import java.util.Iterator;

class UpdateListenerNotifyTask extends SdkMessage {
    final TestManagerListenerPostTask listenerPostTask;

    UpdateListenerNotifyTask(TestManagerListenerPostTask listenerPostTask) {
        super();
        this.listenerPostTask = listenerPostTask;
    }

    @Override
    public void run() {
        // When true, the loop ends after the first listener.
        boolean singleStep = RuntimeFlags.singleStep;
        for (Iterator iterator = this.listenerPostTask.testManager.updateListeners.iterator(); iterator.hasNext();) {
            UpdateListener listener = (UpdateListener) iterator.next();
            listener.onUpdate();
            if (singleStep) {
                break;
            }
        }
    }
}
