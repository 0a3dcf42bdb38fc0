package com.apptimize;

/** The SDK context ({@link SdkCallbacks}) under the name the pairing code uses; it is also an {@link Environment}. */
public class Configuration extends Environment {
    public Configuration(ApptimizeOptions options, SdkWorker worker, TaskScheduler taskScheduler, SdkSession session,
                         String clientId, String clientVersion) {
        super(options, worker, taskScheduler, session, clientId, clientVersion);
    }
}
