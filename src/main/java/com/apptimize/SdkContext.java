package com.apptimize;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The services that every part of the SDK is handed: the worker that owns the synced components, the options, the
 * timers, the current session and the runtime config. It also reports the SDK's own issues to the log.
 */
public class SdkContext {
    private static final String TAG = "Apptimize";

    private final ApptimizeOptions options;
    private final SdkWorker worker;
    private final TaskScheduler taskScheduler;
    private final SdkSession session;
    private final String clientId;
    private final String clientVersion;
    private volatile RuntimeConfigStore configStore;

    public SdkContext(ApptimizeOptions options, SdkWorker worker, TaskScheduler taskScheduler, SdkSession session,
                        String clientId, String clientVersion) {
        this.options = options;
        this.worker = worker;
        this.taskScheduler = taskScheduler;
        this.session = session;
        this.clientId = clientId;
        this.clientVersion = clientVersion;
    }

    /** The store of the runtime config; until it is set, the config is empty (the SDK counts as disabled). */
    public void setConfigStore(RuntimeConfigStore configStore) {
        this.configStore = configStore;
    }

    public RuntimeConfig getConfig() {
        RuntimeConfigStore store = configStore;
        return store != null ? store.getConfig() : RuntimeConfig.empty();
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public SdkWorker getWorker() {
        return worker;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public SdkSession getSession() {
        return session;
    }

    public SdkContext getCallbacks() {
        return this;
    }

    public SdkContext getRuntime() {
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void execute(Executor executor, SdkMessage task) {
        executor.execute(task);
    }

    public SdkContext getErrorReporter() {
        return this;
    }

    public SdkContext getEventReporter() {
        return this;
    }

    public SdkContext getIssueReporter() {
        return this;
    }

    public void report(EventType type, Throwable cause) {
        Logger.error(TAG, type, cause);
    }

    public void report(String tag, String message, String stackTrace) {
        Logger.error(tag, message + '\n' + stackTrace);
    }

    public void report(EventKind kind) {
        Logger.warn(TAG, kind);
    }

    public void report(EventKind kind, Object detail) {
        Logger.warn(TAG, kind + ": " + detail);
    }

    public void reportEvent(EventType type) {
        Logger.debug(TAG, type);
    }

    public void reportEvent(EventType type, Map<String, String> data) {
        Logger.debug(TAG, type + ": " + data);
    }
}
