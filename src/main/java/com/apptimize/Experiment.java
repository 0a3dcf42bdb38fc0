package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment definition that is read from and written to JSON.
 */
public class Experiment extends ConfigNode implements VariantProvider, TreeNode {
    private final int id;
    private final String name;
    private final int revision;
    private final List<String> tags;
    private final List<String> labels;
    @Override
	public List<String> getLabels() {
		return labels;
	}

    private final Targeting targeting;
    private final Schedule schedule;
    private final List<Experiment3> actions;
    private final List<Metric> metrics;
    private final List<ExperimentEvent> events;
    private final List<ExperimentData> conditions;

    public Experiment() {
        this.id = -1;
        this.name = null;
        this.revision = -1;
        this.tags = null;
        this.labels = null;
        this.targeting = null;
        this.schedule = null;
        this.actions = null;
        this.conditions = null;
        this.metrics = null;
        this.events = null;
    }

private Experiment(final int id, final String name, final int revision, final List<String> tags, final List<String> labels, final Targeting targeting, final Schedule schedule, final List<Experiment3> actions, final List<ExperimentData> conditions, final List<Metric> metrics, final List<ExperimentEvent> events) {
	super();
	this.id = id;
	this.name = name;
	this.revision = revision;
	this.tags = Collections.unmodifiableList(new ArrayList<String>(tags));
	this.labels = Collections.unmodifiableList(new ArrayList<String>(labels));
	this.targeting = targeting;
	this.schedule = schedule;
	this.actions = Collections.unmodifiableList(new ArrayList<Experiment3>(actions));
	this.conditions = Collections.unmodifiableList(new ArrayList<ExperimentData>(conditions));
	this.metrics = Collections.unmodifiableList(new ArrayList<Metric>(metrics));
	this.events = Collections.unmodifiableList(new ArrayList<ExperimentEvent>(events));
}

public static Experiment fromJson(final JSONObject json, final Environment environment) throws JSONException {
    try {
        final boolean stop = LoopFlags.stop;
        final int id = json.getInt(strings[5]);
        if (id != 4) {
            throw new ConfigException(strings[11]);
        }
        final String name = json.getString(strings[7]);
        if (name == null || "".equals(name)) {
            throw new ConfigException(strings[4]);
        }
        final int revision = json.getInt(strings[3]);
        final List<String> tags = new ArrayList<String>();
        final JSONArray tagArray = json.optJSONArray(strings[6]);
        if (tagArray != null) {
            tagLoop: {
                int i = 0;
                do {
                    if (i == tagArray.length()) {
                        break tagLoop;
                    }
                    tags.add(tagArray.getString(i));
                    i++;
                } while (!stop);
                // Only reached when the loop was cut short by the flag
                ToggleFlags.toggled = !ToggleFlags.toggled;
            }
        }
        final List<String> labels = new ArrayList<String>();
        final JSONArray labelArray = json.getJSONArray(strings[9]);
        for (int j = 0; j != labelArray.length(); ++j) {
            final String label = labelArray.getString(j);
            if (label == null || "".equals(label)) {
                throw new ConfigException(strings[10]);
            }
            labels.add(label);
            if (stop) {
                break;
            }
        }
        if (labels.size() == 0) {
            throw new ConfigException(strings[8]);
        }
        final Targeting scheduleTargeting = Targeting.fromJson(json, environment);
        final Schedule actionTargeting = Schedule.fromJson(json, environment);
        final List<Experiment3> actions = new ArrayList<Experiment3>();
        final JSONArray actionArray = json.optJSONArray(strings[12]);
        if (actionArray != null) {
            for (int k = 0; k != actionArray.length(); ++k) {
                actions.add(Experiment3.fromJson(actionArray.getJSONObject(k), environment));
                if (stop) {
                    break;
                }
            }
        }
        final List<ExperimentData> conditions = new ArrayList<ExperimentData>();
        final JSONArray conditionArray = json.optJSONArray(strings[0]);
        if (conditionArray != null) {
            for (int l = 0; l != conditionArray.length(); ++l) {
                conditions.add(ExperimentData.fromJson(conditionArray.getJSONObject(l), environment));
                if (stop) {
                    break;
                }
            }
        }
        final List<Metric> metrics = new ArrayList<Metric>();
        final JSONArray metricArray = json.optJSONArray(strings[2]);
        if (metricArray != null) {
            for (int m = 0; m != metricArray.length(); ++m) {
                metrics.add(Metric.fromJson(metricArray.getJSONObject(m), environment));
                if (stop) {
                    break;
                }
            }
        }
        final List<ExperimentEvent> events = new ArrayList<ExperimentEvent>();
        final JSONArray eventArray = json.optJSONArray(strings[1]);
        if (eventArray != null) {
            for (int n = 0; n < eventArray.length(); ++n) {
                events.add(ExperimentEvent.fromJson(eventArray.getJSONObject(n), environment));
                if (stop) {
                    break;
                }
            }
        }
        return new Experiment(id, name, revision, tags, labels, scheduleTargeting, actionTargeting, actions, conditions, metrics, events);
    } catch (Throwable throwable) {
        throw rethrow(throwable);
    }
}

@Override
    public JSONObject toJson() throws JSONException {
        final boolean stop = LoopFlags.stop;
        final JSONObject json = new JSONObject();
        json.put(strings[18], id);
        json.put(strings[17], name);
        json.put(strings[13], revision);
        if (!tags.isEmpty()) {
            final JSONArray tagArray = new JSONArray();
            final Iterator<String> tagIterator = tags.iterator();
            while (tagIterator.hasNext()) {
                String temp = tagIterator.next();
                tagArray.put(temp);
                if (stop) {
                    break;
                }
            }
            json.put(strings[20], tagArray);
        }
        final JSONArray labelArray = new JSONArray();
        for(String temp : labels) {
            labelArray.put(temp);
            if (stop) {
                break;
            }
        }
        json.put(strings[21], labelArray);
        targeting.writeTo(json);
        schedule.writeTo(json);
        if (!actions.isEmpty()) {
            final JSONArray actionArray = new JSONArray();
            Iterator<Experiment3> actionIterator = actions.iterator();
            while (actionIterator.hasNext()) {
                final Experiment3 temp = actionIterator.next();
                actionArray.put(temp.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[14], actionArray);
        }
        if (!conditions.isEmpty()) {
            final JSONArray conditionArray = new JSONArray();
            Iterator<ExperimentData> conditionIterator = conditions.iterator();
            while (conditionIterator.hasNext()) {
                final ExperimentData temp = conditionIterator.next();
                conditionArray.put(temp.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[15], conditionArray);
        }
        if (!metrics.isEmpty()) {
            final JSONArray metricArray = new JSONArray();
            final Iterator<Metric> metricIterator = metrics.iterator();
            while (metricIterator.hasNext()) {
                final Metric temp = metricIterator.next();
                metricArray.put(temp.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[16], metricArray);
        }
        if (!events.isEmpty()) {
            final JSONArray eventArray = new JSONArray();
            final Iterator<ExperimentEvent> eventIterator = events.iterator();
            while (eventIterator.hasNext()) {
                final ExperimentEvent temp = eventIterator.next();
                eventArray.put(temp.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[19], eventArray);
        }
        return json;
    }

@Override
    public int getRevision() {
        return this.revision;
    }

@Override
    public List<TargetingRule> getActiveVariants() {
        return this.targeting.getRules();
    }

@Override
    public List<TargetingRule> getInactiveVariants() {
        return this.schedule.getRules();
    }

public List<ExperimentEvent> getEvents() {
        return this.events;
    }

public List<ExperimentData> getConditions() {
        return this.conditions;
    }

public VariantState findVariant(final long variantId) {
        final AtomicReference<VariantState> actionToReturn = new AtomicReference<VariantState>();
        this.accept(new PassThroughFilter(new VariantSearch(this, variantId, actionToReturn)));
        return actionToReturn.get();
    }

@Override
    public List<VisualChange> getConfigs() {
        final List<VisualChange> results = new ArrayList<VisualChange>();
        this.accept(new PassThroughFilter(new StyleCollector(this, results)));
        return results;
    }

public List<Metric> getMetrics() {
        return this.metrics;
    }

public List<VariantState> getActions() {
        final List<VariantState> results = new ArrayList<VariantState>();
        this.accept(new PassThroughFilter(new VariantCollector2(this, results)));
        return results;
    }

public List<Identifiable> getAttributes() {
        final List<Identifiable> results = new ArrayList<Identifiable>();
        this.accept(new PassThroughFilter(new VariantCollector(this, results)));
        return results;
    }

@Override
public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

@Override
public List<TreeNode> getChildren() {
        final List<TreeNode> results = new ArrayList<TreeNode>();
        results.addAll(this.actions);
        results.addAll(this.conditions);
        results.addAll(this.metrics);
        results.addAll(this.events);
        return Collections.unmodifiableList(results);
    }

private static final String[] strings;

    // String table
    static {
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
        };
    }

    // In-place string decryption
    private static String decode(final String value) {
        final char[] data = value.toCharArray();
        for (int i = 0; i < data.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 49;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
