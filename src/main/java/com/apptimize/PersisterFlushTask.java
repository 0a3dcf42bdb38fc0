package com.apptimize;

final class PersisterFlushTask extends SdkMessage {
    final SdkCallbacks env;
    final EventPersister persister;

    PersisterFlushTask(SdkCallbacks env, EventPersister persister) {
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
