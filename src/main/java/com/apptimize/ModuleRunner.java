package com.apptimize;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The SDK's core: {@link ModuleStepRunner} runs its ten start-up steps in order, on a worker thread. It builds the
 * services context, the storage, the runtime config, the experiment state and the config manager, the event pipeline,
 * the image loader and the activity and view trackers, then loads what is stored and starts them. The proxy event
 * handlers forward the events of other analytics libraries to {@link #eventTracker}.
 */
class ModuleRunner {
    static final String tag = ModuleRunner.class.getSimpleName();
    static int debugState;
    static int runCount;
    /** How often the metadata is synced, and how soon a failed sync is tried again. */
    static final long METADATA_REFRESH_MS = 15 * 60 * 1000L;
    static final long METADATA_RETRY_MS = 60 * 1000L;
    /** How often the recorded events are uploaded. */
    static final long EVENT_FLUSH_MS = 60 * 1000L;

    final Context context;
    final String appKey;
    final ApptimizeOptions options;

    SdkContext env;
    ProcessGuard guard;
    String installId;
    EventStore store;
    EventStore defaultStore;
    AttributeStore attributes;
    EventPersister buffer;
    EventQueue eventTracker;
    RuntimeConfigStore configStore;
    TestManager testManager;
    MainThreadScheduler mainThread;
    ImageLoader imageLoader;
    ConfigSession session;
    ConfigManager configManager;
    MetadataSyncManager metadataSync;
    RepeatingScheduler flushSchedule;
    ActivityTracker activityTracker;
    /** The activity tracker, or the buffer that stands for it where the app's context is no Application. */
    ActivityEvents activityEvents;
    ForegroundTracker foregroundTracker;
    ViewEditor viewTracker;
    CommandProcessor commands;
    DevicePairingManager pairing;
    ApptimizeServiceBridge serviceBridge;
    NativeBridge nativeBridge;

    ModuleRunner(Context context, String appKey, ApptimizeOptions options) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.options = options;
    }

    /**
     * The services context, the preferences, the process guard (which then sees every log line) and the two databases:
     * the app's own and the one of pushed sessions.
     */
    void loadSettings() {
        Logger.setLevel(options.getLogLevel());
        SdkWorker worker = new SdkWorker(WorkerLooperThread.create().getLooper());
        env = new SdkContext(options, worker, new TaskScheduler(), new SdkSession(System.currentTimeMillis(), 1, 1),
                appKey, ContextUtils.getVersionName(context));
        PrefsManager.init(env);
        guard = new ProcessGuard(context, env, ContextUtils.hasSeparateProcessActivity(context), false);
        Logger.guard = guard;
        guard.reportState(env);
        store = EventDatabaseHelper.getInstance(context, StoreKey.PRIMARY, ThreadPool.threadPool);
        defaultStore = EventDatabaseHelper.getInstance(context, StoreKey.SECONDARY, ThreadPool.threadPool);
        installId = ContextUtils.loadInstallId(context, env);
        RolloutManager.configure(context, installId, new RolloutOptions(false, true));
        nativeBridge = NativeBridge.start(context, env);
    }

    /** The runtime config, the user-attribute store, the experiment state and the config manager that applies it. */
    void loadModules() {
        configStore = new RuntimeConfigStore(env, env.getSession().getStartTime() + "");
        env.setConfigStore(configStore);
        attributes = new AttributeStore(store, env);
        testManager = new TestManager(attributes);
        testManager.experimentsProcessedListeners.add(new ExperimentsListener());
        mainThread = new MainThreadScheduler();
        imageLoader = new ImageLoader(context, mainThread, ThreadPool.threadPool, new ExceptionManager(), env);
        List<MetaDataProcessor> processors = new ArrayList<MetaDataProcessor>();
        processors.add(imageLoader);
        session = new ConfigSession(store, env, true);
        configManager = new ConfigManager(session, store, defaultStore, processors, testManager, configStore,
                new EventEvaluator(), installId, appKey, context.getPackageName(), env,
                new MapAccessor(Collections::<String, Set<String>>emptyMap));
        testManager.configManager = configManager;
        configManager.addSubscriber(testManager);
    }

    /**
     * The event buffer, the dashboard link and the device pairing that opens it (its settings are read from the system
     * properties), and, in an app with several processes, the bridge to the service that keeps them in step.
     */
    void startServices() {
        buffer = EventPersister.start(store, env, ThreadPool.scheduler);
        SessionState sessionState = new SessionState();
        commands = new CommandProcessor(appKey, env.getClientVersion(), context.getPackageName(), installId,
                SocketConnection.FACTORY, new VariableState(context, installId, sessionState,
                Collections.<String, Object>emptyMap()), sessionState, env, false, false, false);
        pairing = new DevicePairingManager(context, env, installId, null, appKey, new ApiClient(), options,
                System.getProperties());
        pairing.setListener(commands);
        pairing.attachPairingListener(new UpdateNotifier());
        if (ContextUtils.hasSeparateProcessActivity(context)) {
            serviceBridge = new ApptimizeServiceBridge(env.getWorker(), context, new DiagnosticNotifier(env));
            env.getWorker().setBridge(serviceBridge);
        }
    }

    /** The event queue, and the listeners of the app's activities: foreground tracking and the view tracker. */
    void registerListeners() {
        eventTracker = new EventQueue(store, attributes, new EventSender(toUrl(options.getEventUrl())), env, buffer,
                new TaskExecutor(ThreadPool.executor));
        eventTracker.setSessionId(configStore.getConfig().getSessionId());
        EventHook.install(this, EventHook.CLASS_NAMES, EventHook.METHOD_NAMES);
        activityTracker = ActivityTracker.getInstance(context);
        if (activityTracker != null) {
            foregroundTracker = new ForegroundTracker(activityTracker, guard);
            foregroundTracker.registerListener(new GuardedListener(guard, new ForegroundListener(this)));
            MainThread.runAndWait(new StarterRunTask(foregroundTracker));
        }
        activityEvents = activityTracker != null ? activityTracker : new ActivityEventBuffer();
        viewTracker = new ViewEditor(context.getClassLoader(), activityEvents, commands, env, testManager,
                mainThread, imageLoader, false);
        if (serviceBridge != null) {
            serviceBridge.setCallback(eventTracker);
        }
    }

    /** Loads the stored user attributes and runtime config. */
    void refreshTests() {
        attributes.refresh();
        configStore.applyDefaults();
    }

    /**
     * Starts the event queue and the service bridge, and, once the start's pairing poll has answered, passes the paired
     * state on to the dashboard link, which opens on a paired device while the app is in the foreground.
     */
    void initialize() {
        eventTracker.start();
        if (serviceBridge != null) {
            serviceBridge.bindService();
            serviceBridge.requestSync();
        }
        PairingUpdateListener.completeLater(pairing);
    }

    /** Polls the event server, and starts syncing the metadata when a metadata server is set. */
    void scheduleSync() {
        eventTracker.sendPoll();
        // the events are uploaded on a schedule too
        flushSchedule = env.getTaskScheduler().newTask(new EnvCheckedFlushTask(Apptimize.manager, env), null);
        flushSchedule.updatePeriod(EVENT_FLUSH_MS, false);
        flushSchedule.start();
        if (options.getMetadataUrl() != null) {
            metadataSync = new MetadataSyncManager(env, testManager, new ApiClient(), options.getMetadataUrl(), session,
                    METADATA_REFRESH_MS, METADATA_RETRY_MS);
            metadataSync.guard = guard;
            configStore.setListener(metadataSync);
            testManager.metadataSync = metadataSync;
            ThreadPool.scheduler.execute(new MetadataRefreshTask(metadataSync, env));
        }
    }

    void notifyReady() {
        configManager.notifyReady();
        Logger.info(tag, "Started");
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

    private static URL toUrl(String url) {
        try {
            return url == null ? null : new URL(url);
        } catch (MalformedURLException e) {
            Logger.error(tag, "Bad server address " + url, e);
            return null;
        }
    }
}
