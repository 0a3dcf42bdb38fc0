package com.apptimize;

import android.app.Activity;

/**
 * The SDK's reaction to the app coming to the foreground (it tells the app's metadata state listeners, syncs the
 * metadata when a metadata server is set, and lets the dashboard link open) and going to the background (it flushes the
 * events and suspends the dashboard link).
 */
class ForegroundListener implements AppEventListener {
    final ModuleRunner runner;

    ForegroundListener(ModuleRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onActivityEvent(Activity activity) {
        MetadataSyncManager metadataSync = runner.metadataSync;
        new ForegroundNotifyTask(runner.testManager, metadataSync != null).run();
        if (metadataSync != null) {
            ThreadPool.scheduler.execute(new MetadataRefreshTask(metadataSync, runner.env));
        }
        runner.commands.setActive(true);
    }

    @Override
    public void onAppEvent() {
        runner.flush();
        runner.commands.setActive(false);
    }
}
