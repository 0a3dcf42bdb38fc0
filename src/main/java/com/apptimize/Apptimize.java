package com.apptimize;

import android.content.Context;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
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
    static final AtomicBoolean firstExperimentsProcessed = new AtomicBoolean(false);

    static final AtomicBoolean disabled = new AtomicBoolean(false);
    static final ApptimizeManager manager = new ApptimizeManager();
    private static final AtomicBoolean ready = new AtomicBoolean(false);
    private static OnExperimentsProcessedListener experimentsProcessedListener;
    private static MetadataStateChangedListener metadataStateChangedListener;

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

    /** The started core, or null before setup and while the SDK is off. */
    private static ModuleRunner running() {
        ModuleRunner core = manager.core;
        return isDisabled() ? null : core;
    }

    /** Whether the feature flag is on in the user's variants; false before setup or while the SDK is off. */
    public static boolean isFeatureFlagOn(String name) {
        ModuleRunner core = running();
        return core != null && new BooleanFlagGetter(name, core.options).get();
    }

    /** The value of a dynamic variable in the user's variants, or the default. */
    public static double getDouble(String name, double defaultValue) {
        ModuleRunner core = running();
        return core == null ? defaultValue : new DoubleVariableGetter(defaultValue, name, core.options).get();
    }

    /** A user attribute that the app set, or null. */
    public static Object getUserAttribute(String name) {
        return running() == null ? null : new AttributeGetter(name).get();
    }

    /** Sets a user attribute, which targeting evaluates; a changed one applies the experiments again. */
    public static void setUserAttribute(String name, Object value) {
        ModuleRunner core = running();
        if (core != null) {
            core.testManager.setUserAttribute(name, value);
        }
    }

    /** The id that the user is known by and assigned to variants with; null before setup. */
    public static String getUserId() {
        return running() == null ? null : new SyncStringResolver().get();
    }

    /**
     * Runs a code-block test on the main thread: the code block of the user's variant, or the baseline; a
     * RuntimeException that it throws reaches the caller. Before setup the baseline runs on this thread.
     */
    public static void runTest(String testName, ApptimizeTest test) {
        ModuleRunner core = running();
        if (core == null) {
            test.baseline();
            return;
        }
        RuntimeException failure = new TestErrorProvider(test, testName, core.options).get();
        if (failure != null) {
            throw failure;
        }
    }

    /** Tracks an event of the app's own. */
    public static void track(String eventName) {
        ModuleRunner core = running();
        if (core != null) {
            core.eventTracker.track(eventName, EventSource.APP, new HashMap<String, Object>());
        }
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        ModuleRunner core = running();
        if (core != null) {
            core.testManager.onTestRunListener = listener;
        }
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        ModuleRunner core = running();
        if (core != null) {
            core.testManager.onExperimentRunListener = listener;
        }
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        ModuleRunner core = running();
        if (core != null) {
            core.testManager.onTestEnrollmentChangedListener = listener;
        }
    }

    public static synchronized void setOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        ModuleRunner core = running();
        if (core != null) {
            replace(core.testManager.experimentsProcessedListeners, experimentsProcessedListener, listener);
            experimentsProcessedListener = listener;
        }
    }

    public static synchronized void setMetadataStateChangedListener(MetadataStateChangedListener listener) {
        ModuleRunner core = running();
        if (core != null) {
            replace(core.testManager.metadataStateListeners, metadataStateChangedListener, listener);
            metadataStateChangedListener = listener;
        }
    }

    /** Puts the app's listener in the place of the one it set before. */
    private static <T> void replace(List<T> listeners, T previous, T listener) {
        listeners.remove(previous);
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Writes a message of the SDK to the log. */
    static void logMessage(String message) {
        Logger.info(TAG, message);
    }

    /** Turns the SDK off for this process (also when the SDK's guard is switched on for it). */
    public static void disable() {
        disabled.set(true);
    }

    public static boolean isDisabled() {
        return disabled.get();
    }

    /** The first experiments have been processed: the SDK is ready. */
    static void markReady() {
        ready.set(true);
    }

    public static boolean isReady() {
        return ready.get();
    }
}
