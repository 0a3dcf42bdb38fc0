/*
 * Builds an immutable experiment record from a JSON object, writes it back to JSON, and exposes
 * its parts as a tree for visitors. fromJson checks the version, name and labels, reads optional
 * tags and four optional object lists through each element type's own fromJson, and passes
 * everything to a private constructor that stores unmodifiable copies. toJson leaves out empty
 * optional lists and lets Targeting and Schedule write their own fields into the same object. JSON
 * keys and error messages are looked up by index in a static string table, and the variant and
 * style lookups run a visitor over this node.
 */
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
public class Experiment extends ConfigNode implements RuleProvider, TreeNode {
    /**
     * Format version; fromJson accepts only 4, while the no-argument constructor leaves it at -1.
     */
    private final int version;
    private final String name;
    /**
     * Revision as read from JSON, or -1 for an instance from the no-argument constructor.
     */
    private final int revision;
    private final List<String> tags;
    private final List<String> labels;
    /**
     * Returns the unmodifiable copy made by the private constructor, or null for an instance made
     * with the no-argument constructor.
     */
    @Override
	public List<String> getLabels() {
		return labels;
	}

    private final Targeting targeting;
    private final Schedule schedule;
    private final List<TestDefinition> tests;
    private final List<Metric> metrics;
    private final List<ExperimentEvent> events;
    private final List<ExperimentData> containers;

    /**
     * Leaves every reference field null and both numbers at -1, so the methods that read the
     * lists, targeting or schedule need an instance built by fromJson.
     */
    public Experiment() {
        this.version = -1;
        this.name = null;
        this.revision = -1;
        this.tags = null;
        this.labels = null;
        this.targeting = null;
        this.schedule = null;
        this.tests = null;
        this.containers = null;
        this.metrics = null;
        this.events = null;
    }

/**
 * Each list is copied into a new ArrayList and wrapped as unmodifiable, so later changes to the
 * caller's lists do not reach this object. A null list makes the ArrayList copy throw
 * NullPointerException.
 */
private Experiment(final int version, final String name, final int revision, final List<String> tags, final List<String> labels, final Targeting targeting, final Schedule schedule, final List<TestDefinition> tests, final List<ExperimentData> containers, final List<Metric> metrics, final List<ExperimentEvent> events) {
	super();
	this.version = version;
	this.name = name;
	this.revision = revision;
	this.tags = Collections.unmodifiableList(new ArrayList<String>(tags));
	this.labels = Collections.unmodifiableList(new ArrayList<String>(labels));
	this.targeting = targeting;
	this.schedule = schedule;
	this.tests = Collections.unmodifiableList(new ArrayList<TestDefinition>(tests));
	this.containers = Collections.unmodifiableList(new ArrayList<ExperimentData>(containers));
	this.metrics = Collections.unmodifiableList(new ArrayList<Metric>(metrics));
	this.events = Collections.unmodifiableList(new ArrayList<ExperimentEvent>(events));
}

/**
 * Reads the fields in a fixed order and stops at the first problem. A missing required key makes
 * the JSON getter throw JSONException, and a failed check throws ConfigException; everything
 * caught is rethrown unchanged through rethrow.
 */
public static Experiment fromJson(final JSONObject json, final SdkContext environment) throws JSONException {
    try {
        // Read once so every loop below sees the same value; when it is true, each loop stops
        // after its first element.
        final boolean stop = LoopFlags.stop;
        final int version = json.getInt(strings[5]);
        // Any version other than 4 is rejected before any other field is read.
        if (version != 4) {
            throw new ConfigException(strings[11]);
        }
        final String name = json.getString(strings[7]);
        if (name == null || "".equals(name)) {
            throw new ConfigException(strings[4]);
        }
        final int revision = json.getInt(strings[3]);
        final List<String> tags = new ArrayList<String>();
        // Tags are optional: optJSONArray gives null for a missing key, and the list then stays
        // empty.
        final JSONArray tagArray = json.optJSONArray(strings[6]);
        if (tagArray != null) {
            tagLoop: {
                int i = 0;
                do {
                    // The bound is checked before adding, so an empty array adds nothing and
                    // leaves through the labelled break, skipping the toggle below.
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
        // Unlike tags, labels are required: getJSONArray throws JSONException if the key is
        // missing or is not an array.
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
        // An array with zero labels gets through the loop but is rejected here, so every parsed
        // experiment has at least one label.
        if (labels.size() == 0) {
            throw new ConfigException(strings[8]);
        }
        // Targeting and schedule are read from this same top-level object, not from a nested one.
        final Targeting targeting = Targeting.fromJson(json, environment);
        final Schedule schedule = Schedule.fromJson(json, environment);
        final List<TestDefinition> tests = new ArrayList<TestDefinition>();
        // Tests, containers, metrics and events are each optional. Each element is parsed by its
        // own fromJson with the same environment, and one element that fails aborts the whole
        // experiment.
        final JSONArray testArray = json.optJSONArray(strings[12]);
        if (testArray != null) {
            for (int k = 0; k != testArray.length(); ++k) {
                tests.add(TestDefinition.fromJson(testArray.getJSONObject(k), environment));
                if (stop) {
                    break;
                }
            }
        }
        final List<ExperimentData> containers = new ArrayList<ExperimentData>();
        final JSONArray containerArray = json.optJSONArray(strings[0]);
        if (containerArray != null) {
            for (int l = 0; l != containerArray.length(); ++l) {
                containers.add(ExperimentData.fromJson(containerArray.getJSONObject(l), environment));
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
        return new Experiment(version, name, revision, tags, labels, targeting, schedule, tests, containers, metrics, events);
    } catch (Throwable throwable) {
        // The throw keyword lets the compiler see that the method ends here; rethrow itself always
        // throws.
        throw rethrow(throwable);
    }
}

/**
 * Writes version, name and revision first, then tags only when there are any, then labels always,
 * then the fields of targeting and schedule, and last each non-empty list of tests, containers,
 * metrics and events in that order.
 */
@Override
    public JSONObject toJson() throws JSONException {
        final boolean stop = LoopFlags.stop;
        final JSONObject json = new JSONObject();
        json.put(strings[18], version);
        json.put(strings[17], name);
        json.put(strings[13], revision);
        if (!tags.isEmpty()) {
            final JSONArray tagArray = new JSONArray();
            final Iterator<String> tagIterator = tags.iterator();
            while (tagIterator.hasNext()) {
                String tag = tagIterator.next();
                tagArray.put(tag);
                if (stop) {
                    break;
                }
            }
            json.put(strings[20], tagArray);
        }
        // Labels are written even when the list is empty, unlike the optional lists.
        final JSONArray labelArray = new JSONArray();
        for(String label : labels) {
            labelArray.put(label);
            if (stop) {
                break;
            }
        }
        json.put(strings[21], labelArray);
        // Targeting and schedule add their own keys directly to this object rather than to a
        // nested one.
        targeting.writeTo(json);
        schedule.writeTo(json);
        if (!tests.isEmpty()) {
            final JSONArray testArray = new JSONArray();
            Iterator<TestDefinition> testIterator = tests.iterator();
            while (testIterator.hasNext()) {
                final TestDefinition test = testIterator.next();
                testArray.put(test.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[14], testArray);
        }
        if (!containers.isEmpty()) {
            final JSONArray containerArray = new JSONArray();
            Iterator<ExperimentData> containerIterator = containers.iterator();
            while (containerIterator.hasNext()) {
                final ExperimentData container = containerIterator.next();
                containerArray.put(container.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[15], containerArray);
        }
        if (!metrics.isEmpty()) {
            final JSONArray metricArray = new JSONArray();
            final Iterator<Metric> metricIterator = metrics.iterator();
            while (metricIterator.hasNext()) {
                final Metric metric = metricIterator.next();
                metricArray.put(metric.toJson());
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
                final ExperimentEvent event = eventIterator.next();
                eventArray.put(event.toJson());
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

/**
 * Active rules come from the targeting part and inactive ones from the schedule.
 */
@Override
    public List<TargetingRule> getActiveRules() {
        return this.targeting.getRules();
    }

@Override
    public List<TargetingRule> getInactiveRules() {
        return this.schedule.getRules();
    }

public List<ExperimentEvent> getEvents() {
        return this.events;
    }

public List<ExperimentData> getContainers() {
        return this.containers;
    }

/**
 * The visitor gets a holder it can fill. If it sets nothing, get returns null, so callers must
 * handle a variant that was not found.
 */
public VariantState findVariant(final long variantId) {
        final AtomicReference<VariantState> found = new AtomicReference<VariantState>();
        this.accept(new PassThroughFilter(new VariantSearch(variantId, found)));
        return found.get();
    }

@Override
    public List<VisualChange> getConfigs() {
        // A fresh list is built on each call, so the result belongs to the caller.
        final List<VisualChange> results = new ArrayList<VisualChange>();
        this.accept(new PassThroughFilter(new StyleCollector(results)));
        return results;
    }

public List<Metric> getMetrics() {
        return this.metrics;
    }

public List<VariantState> getVariants() {
        final List<VariantState> results = new ArrayList<VariantState>();
        this.accept(new PassThroughFilter(new VariantStateCollector(results)));
        return results;
    }

public List<Identifiable> getVariantsAndTests() {
        final List<Identifiable> results = new ArrayList<Identifiable>();
        this.accept(new PassThroughFilter(new VariantCollector(results)));
        return results;
    }

@Override
public boolean accept(Visitor visitor) {
        // Returns whatever the visitor returns for this node.
        return visitor.visit(this);
    }

@Override
public List<TreeNode> getChildren() {
        // Children are listed as tests, then containers, metrics and events; targeting and
        // schedule are not children. The list is rebuilt on each call and is unmodifiable.
        final List<TreeNode> results = new ArrayList<TreeNode>();
        results.addAll(this.tests);
        results.addAll(this.containers);
        results.addAll(this.metrics);
        results.addAll(this.events);
        return Collections.unmodifiableList(results);
    }

/**
 * Filled once by the static initializer; fromJson and toJson look up their JSON keys and messages
 * here by index.
 */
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
        // XORs each character with a key chosen by position mod 5. Position 7 uses 7 % 5 = 2 and
        // so key 83, and position 10 starts the cycle again with 61. Applying the same key twice
        // gives back the input.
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
        // Interning makes equal results share one String instance.
        return new String(data).intern();
    }

/**
 * The cast to T is erased at run time, so any Throwable, checked ones included, is thrown as is,
 * without being wrapped or declared. The RuntimeException return type exists only so callers can
 * write throw rethrow(...).
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
