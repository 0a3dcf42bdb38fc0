/*
 * Tells registered metadata listeners that the app came to the foreground, passing whether
 * metadata will be refreshed.
 */
package com.apptimize;

import java.util.Iterator;

class ForegroundNotifyTask extends SdkMessage {
    final TestManager testManager;
    final boolean willRefreshMetadata;

    ForegroundNotifyTask(
            final TestManager testManager,
            final boolean refresh) {
        this.testManager = testManager;
        this.willRefreshMetadata = refresh;
    }

    @Override
    public void run() {
        // The flag is read once before the loop. When it is set, only the first listener in
        // iteration order is notified.
        boolean debugEnabled = EventRecord.enabled;
        AgentHooks.report(tag);
        // With no listeners registered, only the AgentHooks report happens.
        for (Iterator<Apptimize.MetadataStateChangedListener> iterator = testManager.metadataStateListeners.iterator(); iterator.hasNext();) {
            Apptimize.MetadataStateChangedListener listener = iterator.next();
            listener.onApptimizeForegrounded(willRefreshMetadata);
            if (debugEnabled) {
                break;
            }
        }
    }

    private static final String tag = "".intern();
}
