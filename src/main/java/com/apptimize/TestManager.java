package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the metadata being applied and the user's variant assignments, and tells the app's
 * listeners (and the view trackers) when they change.
 */
public class TestManager {
    static final String TAG = TestManager.class.getSimpleName();
    static final String LOG_TAG = TAG;
    static final String VALUE = "value";

    /** The manager that the public getters read from. */
    static volatile TestManager current;

    /** Told which variants the user has and what is known of them. */
    public interface DebugListener {
        void onDebugInfo(Collection<Long> variantIds, List<Object> infos);
    }

    final PropertyStore attributes;
    final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners =
            new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    final List<UpdateListener> updateListeners = new CopyOnWriteArrayList<UpdateListener>();
    final List<Apptimize.MetadataStateChangedListener> metadataStateListeners =
            new CopyOnWriteArrayList<Apptimize.MetadataStateChangedListener>();
    volatile DebugListener debugListener;
    private final List<ExperimentListener> experimentListeners = new CopyOnWriteArrayList<ExperimentListener>();
    private final Set<AttributeMap> views = Collections.synchronizedSet(new HashSet<AttributeMap>());
    private volatile Experiment experiment;
    private volatile Map<Long, VariantSnapshot> assignments = Collections.emptyMap();

    public TestManager(PropertyStore attributes) {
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

    static Object access$2000(TestManager manager, long variantId) {
        Experiment experiment = manager.experiment;
        return experiment != null ? experiment.findVariant(variantId) : null;
    }

    /** Takes the variant assignments of a finished evaluation. */
    static void access$900(TestManager manager, ConfigParser results) {
        manager.assignments = results.getAssignments();
        new ExperimentsNotifyTask(manager).run();
        manager.update();
    }

    void processMetaData(Experiment metaData, String urlHash, String etag, boolean force) {
        applyExperiment(metaData, urlHash, etag, force);
    }

    void applyExperiment(Experiment experiment, String appName, String appVersion, boolean store) {
        if (experiment != null) {
            this.experiment = experiment;
            update();
        }
    }

    /** The visual changes of the current metadata for the registered views; null without metadata. */
    List<Config3> getOverrides() {
        Experiment experiment = this.experiment;
        if (experiment == null) {
            return null;
        }
        List<Config3> result = new ArrayList<Config3>();
        for (Config3 config : experiment.getConfigs()) {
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

    /** The value of a variable in the variants the user is assigned to, or null. */
    Object getVariableValue(final String name) {
        Experiment experiment = this.experiment;
        if (experiment == null) {
            return null;
        }
        final Map<Long, VariantSnapshot> assigned = assignments;
        final Object[] found = new Object[1];
        experiment.accept(new PassThroughFilter(new VariantVisitor() {
            @Override
            public boolean visit(VariantState v) {
                if (v.getId() == null || !assigned.containsKey(v.getId())) {
                    return true;
                }
                for (Config config : v.getConfigs()) {
                    if (config instanceof ConfigValue && name.equals(((ConfigValue) config).getName())) {
                        found[0] = ((ConfigValue) config).toJson().opt(VALUE);
                        return false;
                    }
                }
                return true;
            }
        }));
        return found[0];
    }
}
