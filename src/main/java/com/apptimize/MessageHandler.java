package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Receives the dashboard's messages for the visual editor and hands them to the tracker on the main thread.
 */
class MessageHandler implements JsonReceiver {
    final ViewEditor outer;

    MessageHandler(ViewEditor outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(JSONObject event) {
        Logger.debug(ViewEditor.TAG, event);
    }

    @Override
    public void onDeviceInfo(JSONObject deviceInfo) {
        outer.eventReporter.metadata = deviceInfo;
    }

    @Override
    public void onConfig(final JSONObject recipe) {
        outer.scheduler.post(new SdkMessage() {
            @Override
            public void run() {
                Activity activity = outer.eventReporter.getActivity();
                if (activity != null) {
                    outer.applyConfig(activity, recipe);
                }
            }
        });
    }

    @Override
    public void onReset() {
        outer.reloadAll();
    }

    @Override
    public void onSnapshot(JSONObject json) {
        outer.eventReporter.handleGlobalLayout();
    }

    @Override
    public void onError(JSONObject json) {
        Logger.warn(ViewEditor.TAG, json);
    }

    @Override
    public void onUpdate(JSONObject json) {
        outer.scheduler.post(new MessageDispatchTask3(this, json));
    }

    @Override
    public void onReady() {
        outer.flushEvents();
    }
}
