package com.apptimize;

import android.content.Context;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The public facade: the listener interfaces the app implements, and the SDK-wide state the other
 * classes reach through it. The static flags are opaque conditions that stay false.
 */
public final class Apptimize {
    private static final String TAG = "Apptimize";

    static boolean branchFlag;
    static boolean controlFlag;
    static boolean debugFlag;
    static boolean flowFlag;
    static boolean testMode;

    /** Set once the first "experiments processed" has been seen. */
    static final AtomicBoolean i = new AtomicBoolean(false);

    static final AtomicBoolean disabled = new AtomicBoolean(false);
    static final ApptimizeManager manager = new ApptimizeManager();
    private static final AtomicBoolean ready = new AtomicBoolean(false);

    private Apptimize() {
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<?> flags);

        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        EXPERIMENT_STOPPED, EXPERIMENT_WINNER_SELECTED, VARIANT_CHANGED, USER_ID_CHANGED, OTHER
    }

    /** Starts the SDK for the app with the given key; later calls do nothing. */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        setup(new ModuleRunner(context, appKey, options));
    }

    static synchronized void setup(ModuleRunner core) {
        if (manager.core != null || isDisabled()) {
            return;
        }
        try {
            new ModuleStepRunner(core).run();
        } catch (RuntimeException e) {
            Logger.error(TAG, "The SDK could not start and is off", e);
            disable();
            return;
        }
        manager.core = core;
    }

    /** Writes a message of the SDK to the log. */
    static void logMessage(String message) {
        Logger.info(TAG, message);
    }

    /** Turns the SDK off for this process. */
    public static void disable() {
        disabled.set(true);
    }

    public static boolean isDisabled() {
        return disabled.get();
    }

    /** The SDK's guard has been switched on for this process: stop. */
    static void b() {
        disable();
    }

    /** Called when the guard starts applying to this process. */
    static void onLoggingEnabled() {
        b();
    }

    /** The first experiments have been processed: the SDK is ready. */
    static void c() {
        ready.set(true);
    }

    public static boolean isReady() {
        return ready.get();
    }
}
