/*
 * Flushes the event persister only while the context's config reports enabled; otherwise the run
 * does nothing.
 */
package com.apptimize;

final class PersisterFlushTask extends SdkMessage {
    final SdkContext env;
    final EventPersister persister;

    PersisterFlushTask(SdkContext env, EventPersister persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (env.getConfig().isEnabled()) {
            persister.flush();
        }
    }
}
