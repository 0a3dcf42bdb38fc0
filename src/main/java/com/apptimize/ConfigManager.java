/*
 * Keeps the SDK's active configuration: it tracks which ConfigSession is current (the primary one
 * passed in, or a default one built from a second EventStore), decides when incoming experiment
 * metadata should replace the current context, and evaluates that metadata into a ConfigSnapshot
 * of config values, active variant ids, variable names and visual changes. Updates flow from
 * applyUpdate or applyInternal through preprocess and postprocess tasks into maybeApply and
 * processResponse, which apply tag changes to the RuntimeConfigStore, store the snapshot and
 * publish assignment results. The snapshot and current session sit in AtomicReferences, so plain
 * getters read them without locking, while mutating methods are synchronized. Each stored snapshot
 * is also pushed through a method bridge together with a checksum, and restoreState rebuilds a
 * snapshot from maps of the same shape. Listeners are told of changes asynchronously on the
 * runtime's thread pool.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * Implements SyncedComponent with a checksum built only from the current snapshot's active
 * variants and variable names; the refresh, stop and notifySaved hooks do nothing.
 */
public class ConfigManager implements SyncedComponent {
	
	static final String logTag = ConfigManager.class.getSimpleName();

	/**
	 * Filled once by the static block below and read by fixed index for log messages and bridge
	 * method names.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each entry is handled on its own: every character is XORed with a mask chosen by
		// position modulo 5, so positions 0, 5 and 10 use 13, positions 1 and 6 use 38, and so on,
		// and the result is interned.
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 126;
					break;
				default:
					mask = 96;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
				pos++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
	
	private final EventStore source;
	private final SdkContext environment;
	/**
	 * Supplies the group values that processResponse merges into the evaluation context.
	 */
	private MapAccessor groupSource;
	
	private final List<MetaDataProcessor> processors;
	private final TestManager testManager;
	private final RuntimeConfigStore configStore;
	private final EventEvaluator evaluator;
	private final String userId;
	private final String appId;
	
	/**
	 * Latest evaluated snapshot; it is null until processAssignments, storeSnapshot or
	 * restoreState sets one, and getChecksum and getTrackedIds treat null as empty.
	 */
	private AtomicReference<ConfigSnapshot> snapshot = new AtomicReference<ConfigSnapshot>();
	/**
	 * Passed with userId to the AssignmentVisitor in dispatchUpdate.
	 */
	private String key;

	/**
	 * The primary session from the caller; isCurrentSession compares the current session against
	 * this exact instance.
	 */
	private final ConfigSession session;
	private final ConfigSession defaultSession;

	// The currentSession-- could be the same as the default or customized
	// per session
	private AtomicReference<ConfigSession> currentSession = new AtomicReference<ConfigSession>();

	// Reference counter
	private AtomicInteger refCount = new AtomicInteger(0);

	/**
	 * Null when binding the methods throws NoSuchMethodException; every invoke site checks for
	 * null, so bridge calls then become no-ops.
	 */
	private final Invocation bridge;

	/**
	 * Copy-on-write so tasks on the thread pool can iterate subscribers while addSubscriber
	 * appends without holding their lock.
	 */
	List<ConfigSubscriber> subscribers = new CopyOnWriteArrayList<ConfigSubscriber>();

	public ConfigManager(ConfigSession session, 
			EventStore source,
			EventStore defaultSource,
			List<MetaDataProcessor> processors,
			TestManager testManager, 
			RuntimeConfigStore configStore,
			EventEvaluator evaluator,
			String userId,
			String key,
			String appId,
			SdkContext environment,
			MapAccessor groupSource
			)
	{
		// Starts on the primary session; the default session may take over just below.
		this.currentSession.set(session);
		this.session = session;
		this.source = source;
		this.processors = processors;
		this.testManager = testManager;
		this.configStore = configStore;
		this.evaluator = evaluator;
		this.userId = userId;
		this.appId = appId;
		this.environment = environment;
		this.groupSource = groupSource;
		setKey(key);

		Logger.info(logTag, strings[15]);

		defaultSession = new ConfigSession(defaultSource, environment, true);

		// When the default session already carries a context, it becomes current right away, so
		// isCurrentSession reports true before any update arrives.
		if (defaultSession.getContext() != null) {
			Util.setAndReturn(currentSession, defaultSession).save();
		}
		
		Invocation bridge = null;
		try {
			// Registers three methods under names from the table and builds them onto the
			// environment's worker.
			bridge = new MethodBinder(this)
			.addMethod(strings[16],
					ConfigManager.class.getDeclaredMethod("",
							Map.class,
							Map.class,
							Map.class, 
							Map.class,
							Set.class,
							Set.class,
							List.class))
			.addMethod(strings[17],
					ConfigManager.class.getDeclaredMethod(""))
			.addMethod(strings[14],
					ConfigManager.class.getDeclaredMethod(""
							, Map.class
							))
							.build(environment.getWorker());
		} catch (NoSuchMethodException e) {
			Logger.severe(logTag, strings[13], e);
		}
		this.bridge = bridge;
		setKey(key);
	}

	@Override
	public synchronized long getChecksum() {
		Adler32 checksum = new Adler32();
		Set<Long> activeVariants = new HashSet<Long>();
		Set<String> variableNames = new HashSet<String>();
		ConfigSnapshot current = snapshot.get();
		if (current != null) {
			activeVariants = current.getActiveVariants();
			variableNames = current.getActiveVariableNames();
		}
		DataCodec.updateChecksum(checksum, DataCodec.hashObject(activeVariants));
		DataCodec.updateChecksum(checksum, DataCodec.hashObject(variableNames));
		return checksum.getValue(); 
	}

	@Override
	public void refresh() {}
	@Override
	public void stop() {}
	@Override
	public void notifySaved() {}

	/**
	 * If the current session is not the primary one, the update goes through applyInternal with
	 * store false, so the context is only replaced when shouldReplace allows it; otherwise a
	 * context with its last flag false is set straight on the primary session and the fence runs,
	 * without evaluation.
	 */
	public synchronized void applyUpdate(Experiment experiment,
			String appName, 
			String appVersion,
			AssignmentResults results, 
			Set<Long> tracked, 
			boolean strictMode,
			EvaluationContext rules,
			SdkMessage fence) {
		if (!isCurrentSession()) {
			applyInternal(experiment,
					appName,
					appVersion,
					false,
					results, 
					tracked, 
					strictMode,
					rules,
					fence);
			// Returns unless EventRecord.bypass is set, in which case the primary session's
			// context is also set below.
			if (!EventRecord.bypass) {
				return;
			}
		}
		ConfigContext ctx = new ConfigContext(appId,
				appName, 
				appVersion, 
				environment.getRuntime().getClientId(), 
				environment.getRuntime().getClientVersion(), 
				experiment,
				tracked,
				Util.getTag(),
				false);

		session.setContext(ctx);
		if (fence != null) {
			fence.run();
		}
	}

	/**
	 * Lock-free read; may be null before the first snapshot.
	 */
	public ConfigSnapshot getSnapshot() {
		return snapshot.get(); 
	}

	/**
	 * Works from the current session's context: Experiment metadata is handed to the postprocess
	 * chain wrapped in a MetaDataApplyTask that carries the evaluation inputs; other metadata
	 * reloads the snapshot from storage and runs postprocessors with a LoggedCompletionTask. With
	 * no context it logs a warning and runs the fence directly.
	 */
	public synchronized void processAssignments(
			AssignmentResults results,
			Set<Long> tracked,
			boolean strictMode,
			EvaluationContext rules,
			SdkMessage fence
			) {

		ConfigSession currentSession = this.currentSession.get();

		ConfigContext ctx = currentSession.getContext();

        if(ctx != null) {
			ConfigNode metadata = ctx.getConfig();

			if (metadata instanceof Experiment) {
                runPostprocess(metadata, new MetaDataApplyTask(this,
						currentSession,
						metadata,
						results,
						ctx,
						tracked,
						strictMode,
						rules,
						fence));
				if (!EventRecord.bypass) {
					return;
				}
			}

			// Loading reads storage, so StrictMode is relaxed for disk writes; the finally
			// restores the caller's policy even if load throws.
			StrictMode.ThreadPolicy currentThreadPolicy = StrictMode.allowThreadDiskWrites();
			try {
				// getAndSet hands listeners the previous snapshot together with the loaded one.
				ConfigSnapshot loaded = SnapshotLoader.load(source.getStorage(), environment);
				// set snapshot
				notifySnapshotChanged(this.snapshot.getAndSet(loaded), loaded, SnapshotOrigin.LOCAL);
			} finally {
				StrictMode.setThreadPolicy(currentThreadPolicy);
			}

			runPostprocess(metadata, new LoggedCompletionTask(this, fence));

			if (!EventRecord.bypass) return;
        }

		Logger.warn(logTag, strings[10]);
		if (fence != null) {
			fence.run();
		}
	}

	/**
	 * Proceeds only when the session has no context or its stored revision is not newer: stored
	 * revision 5 with incoming 5 or 6 is processed, incoming 4 is dropped. The metadata must be an
	 * Experiment for the cast.
	 */
	synchronized void maybeApply(ConfigSession currentSession,
			ConfigNode metadata, 
			AssignmentResults results,
			ConfigContext ctx, 
			Set<Long> tracked, 
			boolean strictMode,
			EvaluationContext rules) {	
		ConfigContext old = currentSession.getContext();
		if (old == null || old.getConfig().getRevision() <= metadata.getRevision()) {
			processResponse((Experiment)metadata, results, ctx, tracked, strictMode, rules);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Both factories pair the processor chain with the fence and metadata; runPreprocess and
	 * runPostprocess run the resulting task at once on the calling thread.
	 */
	static SdkMessage createPreprocessTask(ConfigNode metadata,
            ListNode<MetaDataProcessor> processors,
            SdkMessage fence) {
        return new PreprocessTask(processors, fence, metadata);
    }

    static SdkMessage createPostprocessTask(ConfigNode metadata,
            ListNode<MetaDataProcessor> processors,
            SdkMessage fence) {
        return new PostprocessTask(processors, fence, metadata);
    }

	private void runPreprocess(ConfigNode metadata,
			SdkMessage fence) {
		createPreprocessTask(metadata, ListNode.fromList(processors), fence).run();
	}

    private void runPostprocess(ConfigNode metadata,
            SdkMessage fence) {
        createPostprocessTask(metadata, ListNode.fromList(processors), fence).run();
    }

	/**
	 * Does nothing when config is disabled or the primary session is current. While the default
	 * session is current it counts calls: the first saves the default session, the second calls
	 * finishSession, later calls do nothing until reportResponse resets the count.
	 */
	void releaseSession() {
		if (!environment.getConfig().isEnabled() || !isCurrentSession()) {
			return;
		}
		if (currentSession.get() == defaultSession) {
			int newRefCount = refCount.incrementAndGet();
			if (newRefCount == 1) {
				defaultSession.save();
				if (!EventRecord.bypass) {
					return;
				}
			}
			if (newRefCount != 2) {
				return;
			}
			finishSession();
		}
	}

	/**
	 * Switches to the default session, saves and resets the session returned by the swap, applies
	 * the experiment with an empty name and null version, then sends its JSON map through the
	 * bridge; a JSON failure is logged and reported as PARSE_ERROR.
	 */
	public void reportResponse(Experiment experiment) {	
		refCount.set(0);
		ConfigSession current = Util.setAndReturn(currentSession, defaultSession);
		Logger.info(logTag, strings[7]);
		current.save();
		current.reset();
		testManager.applyExperiment(experiment, "", null, true);
		try {
			if (bridge != null) bridge.invoke(strings[9],
					getChecksum(),
					new Object[] { JsonUtils.toMap(experiment.toJson()) });
		} catch (JSONException e) {
			Logger.error(logTag, strings[8], e);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, e);
		}
	
	}

	/**
	 * Saves the default session and switches back to the primary one; if the returned session's
	 * context holds an Experiment it is re-applied with that context's name and version, and the
	 * bridge is then called with a single null argument.
	 */
	public void finishSession() {
		defaultSession.save();
		ConfigSession current = Util.setAndReturn(currentSession, session);
		Experiment experiment = null;
		ConfigContext ctx = current.getContext();
		ConfigNode snap = (ctx != null) ? ctx.getConfig() : null;
		if (snap instanceof Experiment) {
			experiment = (Experiment)snap;
			testManager.applyExperiment(experiment, ctx.getName(), ctx.getVersion(), true);
		}
		if (bridge != null) bridge.invoke(strings[12],
				getChecksum(),
				new Object[] { null} );

	}

	/**
	 * A null map is treated as the end of a session. A parse failure leaves experiment null, so
	 * only the error is logged and reported.
	 */
	public void handleConfigMap(Map<Object, Object> experimentMap) {	
		if (experimentMap == null) {
			finishSession();
			 if (!EventRecord.bypass) {
				 return;
			 }
		}
		Experiment experiment = null;
		try {
			experiment = Experiment.fromJson(JsonUtils.toJsonObject(experimentMap), environment);
		} catch (JSONException ex) {
			Logger.error(logTag, strings[4], ex);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, ex);
		}
		if (experiment != null) {
			reportResponse(experiment);
		}
	}

	/**
	 * Builds a context with its last flag true. When store is set or shouldReplace allows it, the
	 * preprocess chain runs ahead of a MetaDataUpdateTask that carries the revision; otherwise the
	 * context is swapped in and the fence runs with no evaluation.
	 */
	synchronized void applyInternal(Experiment experiment,
			String appName,
			String appVersion,
			boolean store,
			AssignmentResults results, 
			Set<Long> tracked, 
			boolean strictMode, 
			EvaluationContext rules, 
			SdkMessage fence) {
		ConfigSession currentSession = this.currentSession.get();
		ConfigContext old = currentSession.getContext();
		ConfigContext ctx = new ConfigContext(appId, appName, appVersion, environment.getRuntime()
				.getClientId(), environment.getRuntime().getClientVersion(),
				experiment, tracked, Util.getTag(), true);

		if (store || shouldReplace(old, ctx)) {
			int revision = experiment.getRevision();
			runPreprocess(experiment,
					new MetaDataUpdateTask(this,
							currentSession,
							revision,
							ctx,
							experiment,
							results,
							tracked,
							strictMode,
							rules,
							fence));
		} else {
			currentSession.setContext(ctx);
			if (fence != null) {
				fence.run();
			}
		}
	}

	/**
	 * Converts each ConfigValue to a JSON-derived map under the same key; an empty input gives an
	 * empty map.
	 */
	private static Map<String, Map<Object, Object>> serializeRules(Map<String, ConfigValue> rules) throws JSONException {
		Map<String, Map<Object, Object>> result = new HashMap<String, Map<Object, Object>>();
		for (Map.Entry<String, ConfigValue> e : rules.entrySet()) {
			result.put(e.getKey(), JsonUtils.toMap((e.getValue().toJson())));
			if (EventRecord.bypass) {
				break;
			}
		}
		return result;
	}

	/**
	 * A parsed value that is not a ConfigValue raises ClassCastException, rethrown as
	 * JSONException so callers handle it as a parse error.
	 */
	private Map<String, ConfigValue> deserializeRules(Map<String, Map<Object, Object>> rules) throws JSONException {
		Map<String, ConfigValue> result = new HashMap<String, ConfigValue>();
		for (Map.Entry<String, Map<Object, Object>> e : rules.entrySet()) {
			try {
				result.put(e.getKey(), (ConfigValue) Config.parse(JsonUtils.toJsonObject(e.getValue()), environment));
			} catch (ClassCastException ex) {
				throw new JSONException(ex.getMessage());
			}
			if (EventRecord.bypass) {
				break;
			}
		}
		return result;
	}

	/**
	 * The snapshot is fully built before getAndSet, so any parse or config error leaves the
	 * previous snapshot untouched and is only logged and reported; success notifies listeners with
	 * REMOTE origin.
	 */
	private synchronized void restoreState(Map<Object, Object> context,
			Map<String, Map<Object, Object>> activeConfig,
			Map<String, Map<Object, Object>> variableConfig,
			Map<String, Long> variableUpdateTimeConfig,
			Set<Long> activeVariants,
			Set<String> activeConfigVariableNames,
			List<Object> content) {
		try {
			ConfigSnapshot snapshot = new ConfigSnapshot(ConfigContext.fromJson(JsonUtils.toJsonObject(context), environment),
					deserializeRules(activeConfig), deserializeRules(variableConfig),
					variableUpdateTimeConfig, activeVariants, activeConfigVariableNames,
					VisualChange.parse(JsonUtils.toJsonArray(content)));
			ConfigSnapshot prev = this.snapshot.getAndSet(snapshot);
			notifySnapshotChanged(prev, snapshot, SnapshotOrigin.REMOTE);
		} catch (JSONException ex) {
			Logger.error(logTag, strings[2], ex);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, ex);
		} catch (ConfigException ce) {
			Logger.error(logTag, strings[3], ce);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, ce);
		} 
	}

	/**
     * Stores the active configuration snapshot and forwards it through the bridge.
     */
	private synchronized void storeSnapshot(ConfigContext context,
			Map<String, ConfigValue> rules,
			Map<String, ConfigValue> rawRules,
			Map<String, Long> timeRules,
			Set<Long> tracked,
			Set<String> variableNames,
			List<VisualChange> content) {
		// The snapshot is swapped before the bridge call, so getChecksum there reflects the new
		// state; if serialization then fails, the new snapshot stays but the bridge is not called.
		ConfigSnapshot current = new ConfigSnapshot(context,
				rules, rawRules, timeRules, tracked, variableNames, content);
		ConfigSnapshot prev = this.snapshot.getAndSet(current);
		notifySnapshotChanged(prev, current, SnapshotOrigin.LOCAL);
		try {
			if (bridge != null) bridge.invoke(strings[6],
					getChecksum(),
					new Object[] {
					JsonUtils.toMap(context.toJson()),
					serializeRules(rules),
					serializeRules(rawRules),
					timeRules,
					tracked,
					variableNames,
					JsonUtils.toList(VisualChange.toJsonArray(content)) });
		} catch (JSONException e) {
			Logger.error(logTag, strings[5], e);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, e);
		}
	}

	/**
	 * Evaluates the experiment for this context, fills values, variants, names and content, then
	 * applies store edits, stores the snapshot and publishes assignments, in that order.
	 */
	synchronized void processResponse(Experiment experiment, 
			AssignmentResults results,
			ConfigContext ctx, 
			Set<Long> tracked,
			boolean strictMode, 
			EvaluationContext rules) {
		// Copied so adding unrecorded assignments below leaves the caller's results unchanged.
		List<VariantSnapshot> remaining = new ArrayList<VariantSnapshot>(results.getRemaining());
		Map<Long, VariantSnapshot> variants = results.getAssignments();

		evaluator.evaluate(experiment.getEvents(), rules);

		// Evaluator results, current groups and the experiment revision are layered onto the
		// context used by every rule check below.
		rules = rules
				.withResults(evaluator.getResults())
				.withValues(groupSource.getGroups())
				.withRevision(experiment.getRevision());
		Map<String, ConfigValue> configValues = new HashMap<String, ConfigValue>();
		Map<String, ConfigValue> rawConfigValues = new HashMap<String, ConfigValue>();
		Map<String, Long> timeConfigValues = new HashMap<String, Long>();
		Map<Long, VariantSnapshot> trackedVariants = new HashMap<Long, VariantSnapshot>();
		Set<Long> activeVariants = new HashSet<Long>();

		Set<String> activeConfigVariableNames = Collections.emptySet();

		List<VisualChange> content = new ArrayList<VisualChange>();

		ConfigEditor editor = ConfigEditor.create();

		// Evaluated once; a null rule list counts as matching.
		boolean canTrackAll = allMatch(experiment.getActiveRules(), rules);
		// Transforms run only when nothing is tracked or in strict mode; they fill the raw values,
		// the time map and content.
		if (tracked.isEmpty() || strictMode) {
			dispatchTransforms(experiment, rawConfigValues, timeConfigValues, content, rules, this.environment);
		}
		activeConfigVariableNames = collectKeys(experiment, tracked, rules);
		// Shares the time map and content list with the transform pass, and records tracked
		// variants, values, active ids and tag edits.
		dispatchUpdate(experiment, variants, trackedVariants, configValues, activeVariants, timeConfigValues, content, editor, tracked, rules, userId, key, this.environment);

		for (Metric metric : experiment.getMetrics()) {
			// Included if any any-rule matches, or if all all-rules match and canTrackAll holds:
			// no any-rule match, a null all-rule list and canTrackAll true still includes the
			// metric.
			if (anyMatch(metric.getAnyRules(), rules) || (allMatch(metric.getAllRules(), rules) && canTrackAll)) {
				content.add(metric.getContent());
			}
			if (EventRecord.bypass) {
				break;
			}
		}

		// Assignments dispatchUpdate did not record as tracked are added to remaining.
		for (Map.Entry<Long, VariantSnapshot> e : variants.entrySet()) {
			if (!trackedVariants.containsKey(e.getKey())) {
				remaining.add(e.getValue());
			}
			if (EventRecord.bypass) {
				break;
			}
		}

		configStore.apply(editor.getChanges());
		storeSnapshot(ctx, configValues, rawConfigValues, timeConfigValues, activeVariants, activeConfigVariableNames, content);
		publishAssignments(new AssignmentResults(trackedVariants, remaining, -1L));
		Logger.debug(logTag, strings[1] + activeConfigVariableNames);
		Logger.verbose(logTag, strings[0]);
	}

	/**
	 * An empty list or a null evaluation counts as no match.
	 */
	private static boolean anyMatch(List<TargetingRule> rules, EvaluationContext environment) {
		for (TargetingRule r : rules) {
			Boolean result = r.evaluate(environment);
			if (result != null) {
				if (result) {
					return true;
				}
			}
			if (EventRecord.bypass) {
				break;
			}
		}
		return false;
	}

	/**
	 * A null or empty list passes; a rule evaluating to null fails the whole check.
	 */
	private static boolean allMatch(List<TargetingRule> r, EvaluationContext environment) {
		if (r == null) {
			return true;
		}
		for (TargetingRule rule : r) {
			Boolean result = rule.evaluate(environment);
			if (result == null || !result) {
				return false;
			}
			if (EventRecord.bypass) {
				break;
			}
		}
		return true;
	}

	/**
	 * The collector is linked to the tracked and rule filters it sits behind, so it can consult
	 * them while the experiment is walked.
	 */
	private static Set<String> collectKeys(Experiment experiment, Set<Long> tracked, EvaluationContext rules) {

		KeyCollector collector = new KeyCollector();
		TrackedFilter trackedFilter = new TrackedFilter(tracked);
		KeyCollector.setTrackedFilter(collector, trackedFilter);
		RuleFilter ruleFilter = new RuleFilter(rules);
		KeyCollector.setRuleFilter(collector, ruleFilter);

		PassThroughFilter filter = new PassThroughFilter(collector);
		filter.addFilter(trackedFilter);
		filter.addFilter(ruleFilter);

		experiment.accept(filter);

		return KeyCollector.getNames(collector);
	}

	/**
	 * The visitor applies the filters in the order added and feeds passing nodes to a composite of
	 * dispatch, variant recording and tag collection.
	 */
	private static void dispatchUpdate(Experiment experiment, Map<Long, VariantSnapshot> variants, Map<Long, VariantSnapshot> result, Map<String, ConfigValue> values, Set<Long> ids, Map<String, Long> valueVariants, List<VisualChange> content, ConfigEditor editor, Set<Long> tracked, EvaluationContext rules, String userId, String key,
			SdkContext environment) {
		VariantRecorder recorder = new VariantRecorder(variants, result, ids, values, valueVariants, content, environment);
		DispatchHandler dispatch = new DispatchHandler();
		TagCollectingVisitor tagCollector = new TagCollectingVisitor(editor);
		CompositeHandler handler = new CompositeHandler(dispatch, new CompositeHandler(recorder, tagCollector));

		RuleFilter ruleFilter = new RuleFilter(rules);
		NestedFilter nestedFilter = new NestedFilter();
		BooleanSetting activeFilter = new BooleanSetting();
		TrackedFilter trackedFilter = new TrackedFilter(tracked);
		UpdateFilter updateFilter = new UpdateFilter();
		AssignmentVisitor visitor = new AssignmentVisitor(userId, key, handler);
		visitor.addFilter(ruleFilter);
		visitor.addFilter(trackedFilter);
		visitor.addFilter(nestedFilter);
		visitor.addFilter(activeFilter);
		visitor.addFilter(updateFilter);

		// Cross-links are wired after the visitor exists because NestedFilter needs the visitor
		// itself.
		BooleanSetting.setNestedFilter(activeFilter, nestedFilter);
		BooleanSetting.setRuleFilter(activeFilter, ruleFilter);
		BooleanSetting.setTrackedFilter(activeFilter, trackedFilter);
		NestedFilter.setAssignment(nestedFilter, visitor);
		DispatchHandler.setRuleFilter(dispatch, ruleFilter);
		DispatchHandler.setTrackedFilter(dispatch, trackedFilter);
		DispatchHandler.setActiveSetting(dispatch, activeFilter);
		TagCollectingVisitor.setActiveSetting(tagCollector, activeFilter);
		VariantRecorder.setCurrentView(recorder, updateFilter);
		VariantRecorder.setCurrentState(recorder, activeFilter);

		experiment.accept(visitor);
	}

	/**
	 * Collects transform values, times and content from nodes that pass the rule filter, then the
	 * transform filter.
	 */
	private static void dispatchTransforms(Experiment experiment, Map<String, ConfigValue> values, Map<String, Long> valueVariants, List<VisualChange> content, EvaluationContext rules,
			SdkContext environment) {
		TransformCollector collector = new TransformCollector(values, valueVariants, content, environment);
		TransformFilter transformFilter = new TransformFilter();
		TransformCollector.setTransformFilter(collector, transformFilter);
		RuleFilter ruleFilter = new RuleFilter(rules);
		TransformCollector.setRuleFilter(collector, ruleFilter);
		PassThroughFilter filter = new PassThroughFilter(collector);

		experiment.accept(filter.addFilter(ruleFilter).addFilter(transformFilter));
	}

	/**
	 * Replace when there is no old context, the new revision is higher, the old config is not an
	 * Experiment, or the name or app id differs; same name, app id and revision 3 against stored 3
	 * keeps the old one.
	 */
	private static boolean shouldReplace(ConfigContext old,
			ConfigContext ctx) {
		if (old == null) {
			return true;
		}
		if (ctx.getConfig().getRevision() > old.getConfig().getRevision()) {
			// sync, we have more configuration, replace and continue
			return true;
		}
		if (!(old.getConfig() instanceof Experiment)) {
			return true;
		}

		if (!ctx.getName().equals(old.getName())) {
			return true;
		}
		if (!ctx.getAppId().equals(old.getAppId())) {
			return true;
		}
		return false;
	}

	public synchronized void addSubscriber(ConfigSubscriber subscriber) {
		subscribers.add(subscriber);
	}

	/**
	 * Results go out on the thread pool, then the bridge is called with no arguments and the
	 * current checksum.
	 */
	private synchronized void publishAssignments(AssignmentResults config) {
		environment.getRuntime().execute(ThreadPool.threadPool, new ResultsPublishTask(this, config));
		if (bridge != null) bridge.invoke(strings[11],
				getChecksum(),
				new Object[0]);
	}

	synchronized void notifyReady() {
		environment.getRuntime().execute(ThreadPool.threadPool, new ConfigNotifyTask(this));
	}
	
	/**
	 * Listeners run asynchronously, so they may see a later snapshot than current by the time they
	 * execute.
	 */
	private synchronized void notifySnapshotChanged(ConfigSnapshot prev, ConfigSnapshot current, SnapshotOrigin reason) {
		environment.getRuntime().execute(ThreadPool.threadPool, new ProcessSwitchTask(this, prev, current, reason));
	}

	/**
	 * True whenever the current session is anything other than the primary instance, such as the
	 * default session after the constructor or reportResponse.
	 */
	final boolean isCurrentSession() {
		return currentSession.get() != session;
	}

	/**
	 * The context may be null if the current session has none yet.
	 */
	public ConfigContext getCurrentConfig() {
		return currentSession.get().getContext();
	}
	
	/**
	 * Returns the snapshot's own set, or an immutable empty set when there is no snapshot.
	 */
	public synchronized Set<Long> getTrackedIds() {
        ConfigSnapshot s = snapshot.get();
        if (s != null) {
            return s.getActiveVariants();
        }
        return Collections.emptySet();
	}

}
