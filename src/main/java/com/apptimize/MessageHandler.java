/*
 * Routes the dashboard link's messages to the view editor. Events and errors are only logged, and
 * device info replaces the event reporter's metadata. Reset, snapshot and ready calls go straight
 * through, while config and update messages are posted to the editor's scheduler.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Receives the dashboard's messages for the visual editor and hands them to the tracker on the main thread.
 */
class MessageHandler implements JsonReceiver {
    final ViewEditor tracker;

    MessageHandler(ViewEditor tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEvent(JSONObject event) {
        Logger.debug(ViewEditor.TAG, event);
    }

    @Override
    public void onDeviceInfo(JSONObject deviceInfo) {
        tracker.eventReporter.metadata = deviceInfo;
    }

    @Override
    public void onConfig(final JSONObject recipe) {
        // The activity is read only when the posted task runs, and the recipe is dropped if no
        // activity is current at that moment.
        tracker.scheduler.post(new SdkMessage() {
            @Override
            public void run() {
                Activity activity = tracker.eventReporter.getActivity();
                if (activity != null) {
                    tracker.applyConfig(activity, recipe);
                }
            }
        });
    }

    @Override
    public void onReset() {
        tracker.reloadAll();
    }

    @Override
    public void onSnapshot(JSONObject json) {
        tracker.eventReporter.handleGlobalLayout();
    }

    @Override
    public void onError(JSONObject json) {
        Logger.warn(ViewEditor.TAG, json);
    }

    @Override
    public void onUpdate(JSONObject json) {
        tracker.scheduler.post(new ApplyConfigChangeTask(this, json));
    }

    @Override
    public void onReady() {
        tracker.flushEvents();
    }
}
