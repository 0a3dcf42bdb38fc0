package com.apptimize;

/** The SDK context ({@link SdkCallbacks}) under the name the config and metadata code uses. */
public class Environment extends SdkCallbacks {
    public Environment(ApptimizeOptions options, SdkWorker worker, TaskScheduler taskScheduler, SdkSession session,
                       String clientId, String clientVersion) {
        super(options, worker, taskScheduler, session, clientId, clientVersion);
    }
}
