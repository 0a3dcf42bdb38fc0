package com.apptimize;

import android.content.Context;

import java.net.URL;

/**
 * Starts the event pipeline, step by step ({@link ModuleStepRunner} runs the steps in order): the event database,
 * the user-attribute store, the persisting buffer, the queue and its uploader. The proxy event handlers forward the
 * events of other analytics libraries to {@link #eventTracker}.
 */
class ModuleRunner {
    static final String tag = ModuleRunner.class.getSimpleName();
    static int debugState;
    static int runCount;

    private final Context context;
    private final SdkCallbacks env;
    private final URL eventEndpoint;

    private EventStore store;
    private EventTracker attributes;
    private EventBuffer2 buffer;
    EventQueue eventTracker;

    ModuleRunner(Context context, SdkCallbacks env, URL eventEndpoint) {
        this.context = context;
        this.env = env;
        this.eventEndpoint = eventEndpoint;
    }

    void loadSettings() {
        store = EventDatabaseHelper.getInstance(context, StoreKey.PRIMARY, ThreadPool.threadPool);
    }

    void loadModules() {
        attributes = new EventTracker(store, env);
    }

    void startServices() {
        buffer = EventBuffer2.start(store, env, ThreadPool.scheduler);
    }

    void registerListeners() {
        eventTracker = new EventQueue(store, attributes, new EventSender(eventEndpoint), env, buffer,
                new TaskExecutor(ThreadPool.executor));
    }

    void refreshTests() {
        attributes.refresh();
    }

    void initialize() {
        eventTracker.start();
    }

    void scheduleSync() {
        eventTracker.sendPoll();
    }

    void notifyReady() {
        Logger.info(tag, "Event pipeline started");
    }

    void flushEvents() {
        eventTracker.flushEvents();
    }

    void flush() {
        flushEvents();
    }

    /** Saves the attribute store once the start-up has loaded it. */
    void cleanup() {
        env.getWorker().runSync(new SdkMessage() {
            @Override
            public void run() {
                attributes.stop();
            }
        });
    }
}
