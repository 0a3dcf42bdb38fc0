/*
 * Flushes the manager's core only when the context's config reports enabled and a core exists;
 * otherwise running the task does nothing.
 */
package com.apptimize;

class EnvCheckedFlushTask extends SdkMessage {
    final ApptimizeManager manager;
    final SdkContext env;

    EnvCheckedFlushTask(
        final ApptimizeManager manager,
        final SdkContext env) {
            this.manager = manager;
            this.env = env;
    }

    @Override
    public void run() {
        if (!env.getConfig().isEnabled()) {
            return;
        }
        if (manager.core != null){
            manager.core.flush();
        }
    }
}
