package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands the metadata to {@link ConfigManager} with the user's attributes and lookup responses, takes the results it
 * publishes, and tells the app's listeners (and the view trackers) when they change and when a variant is used.
 */
public class TestManager implements ConfigSubscriber {
    static final String TAG = TestManager.class.getSimpleName();
    static final String VALUE = "value";
    private static final Set<Long> NO_FORCED_VARIANTS = Collections.emptySet();

    /** The manager that the public getters read from. */
    static volatile TestManager current;

    /** Told which variants the user has and what is known of them. */
    public interface DebugListener {
        void onDebugInfo(Collection<Long> variantIds, List<Object> infos);
    }

    final AttributeStore attributes;
    final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners =
            new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    final List<UpdateListener> updateListeners = new CopyOnWriteArrayList<UpdateListener>();
    final List<Apptimize.MetadataStateChangedListener> metadataStateListeners =
            new CopyOnWriteArrayList<Apptimize.MetadataStateChangedListener>();
    volatile DebugListener debugListener;
    volatile Apptimize.OnTestRunListener onTestRunListener;
    volatile Apptimize.OnExperimentRunListener onExperimentRunListener;
    volatile Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener;
    /** The applier of the metadata, and the metadata sync that keeps the lookup responses; set by the start. */
    ConfigManager configManager;
    MetadataSyncManager metadataSync;
    private final List<ExperimentListener> experimentListeners = new CopyOnWriteArrayList<ExperimentListener>();
    private final Set<AttributeMap> views = Collections.synchronizedSet(new HashSet<AttributeMap>());
    private final Set<Long> runVariants = Collections.synchronizedSet(new HashSet<Long>());
    private volatile AssignmentResults results = new AssignmentResults(new HashMap<Long, VariantSnapshot>(),
            new ArrayList<VariantSnapshot>(), -1L);
    private volatile Map<Long, VariantSnapshot> assignments = Collections.emptyMap();
    /** The tests of the user's assigned variants, by variant id, as of the last results. */
    private volatile Map<Long, ApptimizeTestInfo> enrolled = new HashMap<Long, ApptimizeTestInfo>();
    private volatile String urlHash;

    public TestManager(AttributeStore attributes) {
        this.attributes = attributes;
        current = this;
    }

    Collection<Long> getIds() {
        return new ArrayList<Long>(assignments.keySet());
    }

    /** Tells the view trackers and the app's update listeners that the experiments changed. */
    void update() {
        for (ExperimentListener listener : experimentListeners) {
            listener.onUpdate();
        }
        new TestManagerListenerPostTask(this).run();
    }

    static VariantState findVariant(TestManager manager, long variantId) {
        Experiment experiment = manager.getExperiment();
        return experiment != null ? experiment.findVariant(variantId) : null;
    }

    /** Takes the variant assignments of a finished evaluation and tells who gained or lost a variant. */
    static void takeResults(TestManager manager, AssignmentResults results) {
        manager.results = results;
        manager.assignments = results.getAssignments();
        manager.updateEnrollment(results.getAssignments().keySet());
        new ExperimentsNotifyTask(manager).run();
    }

    /** New metadata (from the sync or the dashboard): evaluated with the lookups of the given URL list. */
    void processMetaData(Experiment metaData, String urlHash, String etag, boolean force) {
        this.urlHash = urlHash;
        EvaluationContext context = evaluationContext();
        configManager.applyUpdate(metaData, urlHash, etag, results, NO_FORCED_VARIANTS, false, context,
                new TestManagerNoopTask(this));
        if (force) {
            configManager.processAssignments(results, NO_FORCED_VARIANTS, false, context, new TestManagerUpdateTask(this));
        }
    }

    /** Applies the metadata to the session in force (an override session, or the app's own again). */
    void applyExperiment(Experiment experiment, String appName, String appVersion, boolean store) {
        configManager.applyInternal(experiment, appName, appVersion, store, results, NO_FORCED_VARIANTS, false,
                evaluationContext(), new TestManagerUpdateTask(this));
    }

    /** Stores a user attribute; when it changed, the metadata in force is evaluated again. */
    void setUserAttribute(String name, Object value) {
        if (attributes.tryStore(EventType.ACTIVE, new SingleEntryMap(this, name, value))) {
            configManager.processAssignments(results, NO_FORCED_VARIANTS, false, evaluationContext(),
                    new TestManagerNoopTask(this));
        }
    }

    /** What the targeting rules see: the user's attributes and the responses of the last lookups. */
    EvaluationContext evaluationContext() {
        MetadataSyncManager sync = metadataSync;
        Map<String, Object> responses = sync != null && urlHash != null ? sync.getResponses(urlHash)
                : new HashMap<String, Object>();
        return new EvaluationContext(attributes, new HashMap<String, String>(), attributes.getAll(), 0, responses);
    }

    @Override
    public void onConfigChanged() {
        new TestManagerUpdateTask(this).run();
    }

    @Override
    public void onProcessChanged(ConfigSnapshot from, ConfigSnapshot to, SnapshotOrigin origin) {
        new TestManagerUpdateTask(this).run();
    }

    @Override
    public void onResults(boolean overrideActive, AssignmentResults results) {
        SdkMessage completion = debugListener != null ? new ExperimentDebugTask(this, String.valueOf(results.getAssignments().keySet()))
                : new TestManagerNoopTask(this);
        new ResultsCompletionTask(this, results, completion).run();
    }

    /** The metadata the results in force were computed from; null before any. */
    private Experiment getExperiment() {
        ConfigSnapshot snapshot = configManager != null ? configManager.getSnapshot() : null;
        ConfigNode config = snapshot != null && snapshot.getContext() != null ? snapshot.getContext().getConfig() : null;
        return config instanceof Experiment ? (Experiment) config : null;
    }

    /** The test that holds the variant, with both names; null when the metadata has no test with it. */
    private ApptimizeTestInfo getTestInfo(final long variantId) {
        final Experiment experiment = getExperiment();
        if (experiment == null) {
            return null;
        }
        final ApptimizeTestInfo[] info = new ApptimizeTestInfo[1];
        experiment.accept(new PassThroughFilter(new VariantVisitor() {
            @Override
            public boolean visit(TestDefinition test) {
                AtomicReference<VariantState> found = new AtomicReference<VariantState>();
                test.accept(new PassThroughFilter(new VariantSearch(variantId, found)));
                if (found.get() == null) {
                    return true;
                }
                info[0] = new ApptimizeTestInfo(test.getId(), test.getName(), variantId, found.get().getName());
                return false;
            }
        }));
        return info[0];
    }

    private synchronized void updateEnrollment(Set<Long> assigned) {
        Map<Long, ApptimizeTestInfo> now = new HashMap<Long, ApptimizeTestInfo>();
        Set<String> tests = new HashSet<String>();
        for (Long id : assigned) {
            ApptimizeTestInfo info = getTestInfo(id);
            if (info != null) {
                now.put(id, info);
                tests.add(info.getTestName());
            }
        }
        Apptimize.OnTestEnrollmentChangedListener listener = onTestEnrollmentChangedListener;
        if (listener != null) {
            for (Map.Entry<Long, ApptimizeTestInfo> was : enrolled.entrySet()) {
                if (!now.containsKey(was.getKey())) {
                    Apptimize.UnenrollmentReason reason = tests.contains(was.getValue().getTestName())
                            ? Apptimize.UnenrollmentReason.VARIANT_CHANGED
                            : getTestInfo(was.getKey()) == null ? Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED
                            : Apptimize.UnenrollmentReason.OTHER;
                    new UnenrollmentCallbackTask(this, listener, was.getValue(), reason).run();
                }
            }
            for (Map.Entry<Long, ApptimizeTestInfo> is : now.entrySet()) {
                if (!enrolled.containsKey(is.getKey())) {
                    new EnrollmentCallbackTask(this, listener, is.getValue()).run();
                }
            }
        }
        enrolled = now;
    }

    /** Tells the app's listeners that the user's variant was used (a test run and an experiment run). */
    void notifyRun(long variantId) {
        ApptimizeTestInfo info = enrolled.get(variantId);
        if (info == null) {
            return;
        }
        boolean firstRun = runVariants.add(variantId);
        Apptimize.OnTestRunListener testRunListener = onTestRunListener;
        if (testRunListener != null) {
            TaskRunner.post(TAG, new TestRunNotifyTask(this, testRunListener, info, firstRun));
        }
        Apptimize.OnExperimentRunListener experimentRunListener = onExperimentRunListener;
        if (experimentRunListener != null) {
            TaskRunner.post(TAG, new ExperimentRunNotifier(this, experimentRunListener,
                    new AbVariant(info.getTestName(), info.getVariantName()), firstRun));
        }
    }

    /** The name of the user's variant in the named test (the run is told to the listeners); null when none. */
    String runTest(String testName) {
        for (Map.Entry<Long, ApptimizeTestInfo> test : enrolled.entrySet()) {
            if (testName.equals(test.getValue().getTestName())) {
                notifyRun(test.getKey());
                return test.getValue().getVariantName();
            }
        }
        return null;
    }

    /** The visual changes of the current metadata for the registered views; null without metadata. */
    List<VisualChange> getOverrides() {
        Experiment experiment = getExperiment();
        if (experiment == null) {
            return null;
        }
        List<VisualChange> result = new ArrayList<VisualChange>();
        for (VisualChange config : experiment.getConfigs()) {
            if (!config.path.isEmpty() && views.contains(config.path.get(0))) {
                result.add(config);
            }
        }
        return result;
    }

    void addListener(ExperimentListener listener) {
        experimentListeners.add(listener);
    }

    /** Registers the descriptors of a shown activity, fragment or object view. */
    void addViews(List<AttributeMap> maps) {
        views.addAll(maps);
        update();
    }

    void removeViews(List<AttributeMap> maps) {
        views.removeAll(maps);
        update();
    }

    /** The value of a variable as ConfigManager computed it for the user's variants (the run is told), or null. */
    Object getVariableValue(String name) {
        ConfigSnapshot snapshot = configManager != null ? configManager.getSnapshot() : null;
        ConfigValue value = snapshot != null ? snapshot.getValues().get(name) : null;
        if (value == null) {
            return null;
        }
        Long variantId = snapshot.getValueVariants().get(name);
        if (variantId != null) {
            notifyRun(variantId);
        }
        return value.toJson().opt(VALUE);
    }
}
