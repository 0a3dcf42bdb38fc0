package com.apptimize;

final class PersisterFlushTask extends SdkMessage {
    final SdkContext env;
    final EventBuffer2 persister;

    PersisterFlushTask(SdkContext env, EventBuffer2 persister) {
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
