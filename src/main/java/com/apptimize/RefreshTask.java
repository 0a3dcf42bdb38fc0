package com.apptimize;

/** Creates the event database file off the calling thread. */
class RefreshTask extends SdkMessage {
    final EventDatabaseHelper helper;

    RefreshTask(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            helper.openDatabase();
        } catch (RuntimeException e) {
            Logger.logException(EventDatabaseHelper.logTag, helper.getDatabaseName(), e);
        }
    }
}
