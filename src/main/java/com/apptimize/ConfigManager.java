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

public class ConfigManager implements ConfigSource {
	
	static final String logTag = ConfigManager.class.getSimpleName();

	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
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
	private final Environment environment;
	private MapAccessor timeProvider;
	
	private final List<MetaDataProcessor> listeners;
	private final TestManager dispatcher;
	private final ConfigStore2 tracker;
	private final EventEvaluator evaluator;
	private final String userId;
	private final String appId;
	
	private AtomicReference<ConfigSnapshot> snapshot = new AtomicReference<ConfigSnapshot>();
	private String key;

	private final ConfigSession session;
	private final ConfigSession defaultSession;

	// The currentSession-- could be the same as the default or customized
	// per session
	private AtomicReference<ConfigSession> currentSession = new AtomicReference<ConfigSession>();

	// Reference counter
	private AtomicInteger refCount = new AtomicInteger(0);

	private final Invocation bridge;

	List<ConfigSubscriber> subscribers = new CopyOnWriteArrayList<ConfigSubscriber>();

	public ConfigManager(ConfigSession session, 
			EventStore source,
			EventStore defaultSource,
			List<MetaDataProcessor> listeners,
			TestManager dispatcher, 
			ConfigStore2 tracker,
			EventEvaluator evaluator,
			String userId,
			String key,
			String appId,
			Environment environment,
			MapAccessor timeProvider
			)
	{
		this.currentSession.set(session);
		this.session = session;
		this.source = source;
		this.listeners = listeners;
		this.dispatcher = dispatcher;
		this.tracker = tracker;
		this.evaluator = evaluator;
		this.userId = userId;
		this.appId = appId;
		this.environment = environment;
		this.timeProvider = timeProvider;
		setKey(key);

		Log.info(logTag, strings[15]);

		defaultSession = new ConfigSession(defaultSource, environment, true);

		if (defaultSession.getContext() != null) {
			Util.setAndReturn(currentSession, defaultSession).save();
		}
		
		Invocation bridge = null;
		try {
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
							.build(environment.getDispatcher());
		} catch (NoSuchMethodException e) {
			Log.severe(logTag, strings[13], e);
		}
		this.bridge = bridge;
		setKey(key);
	}

	@Override
	public synchronized long getChecksum() {
		Adler32 b = new Adler32();
		Set<Long> aids = new HashSet<Long>();
		Set<String> rids = new HashSet<String>();
		ConfigSnapshot s = snapshot.get();
		if (s != null) {
			aids = s.getActiveVariants();
			rids = s.getActiveVariableNames();
		}
		DataCodec.updateChecksum(b, DataCodec.hashObject(aids));
		DataCodec.updateChecksum(b, DataCodec.hashObject(rids));
		return b.getValue(); 
	}

	@Override
	public void refresh() {}
	@Override
	public void stop() {}
	@Override
	public void notifySaved() {}

	public synchronized void applyUpdate(Experiment experiment,
			String appName, 
			String appVersion,
			ConfigParser header, 
			Set<Long> tracked, 
			boolean strictMode,
			EvaluationContext rules,
			SdkMessage fence) {
		if (!isCurrentSession()) {
			applyInternal(experiment,
					appName,
					appVersion,
					false,
					header, 
					tracked, 
					strictMode,
					rules,
					fence);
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

	public ConfigSnapshot getSnapshot() {
		return snapshot.get(); 
	}

	public synchronized void processAssignments(
			ConfigParser update,
			Set<Long> tracked,
			boolean strictMode,
			EvaluationContext rules,
			SdkMessage fence
			) {

		ConfigSession currentSession = this.currentSession.get();

		ConfigContext ctx = currentSession.getContext();

        if(ctx != null) {
			ConfigNode snapshot = ctx.getConfig();

			if (snapshot instanceof Experiment) {
                runPersistentTask(snapshot, new MetaDataApplyTask(this,
						currentSession,
						snapshot,
						update,
						ctx,
						tracked,
						strictMode,
						rules,
						fence));
				if (!EventRecord.bypass) {
					return;
				}
			}

			StrictMode.ThreadPolicy currentThreadPolicy = StrictMode.allowThreadDiskWrites();
			try {
				ConfigSnapshot snapshot0 = ConfigParser2.load(source.getStorage(), environment);
				// set snapshot
				notifySnapshotChanged(this.snapshot.getAndSet(snapshot0), snapshot0, SnapshotOrigin.LOCAL);
			} finally {
				StrictMode.setThreadPolicy(currentThreadPolicy);
			}

			runPersistentTask(snapshot, new LoggedCompletionTask(this, fence));

			if (!EventRecord.bypass) return;
        }

		Log.warn(logTag, strings[10]);
		if (fence != null) {
			fence.run();
		}
	}

	synchronized void maybeApply(ConfigSession currentSession,
			ConfigNode newSnapshot, 
			ConfigParser config,
			ConfigContext ctx, 
			Set<Long> tracked, 
			boolean strictMode,
			EvaluationContext rules) {	
		ConfigContext old = currentSession.getContext();
		if (old == null || old.getConfig().getRevision() <= newSnapshot.getRevision()) {
			processResponse((Experiment)newSnapshot, config, ctx, tracked, strictMode, rules);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	static SdkMessage createTask(ConfigNode newSnapshot,
            ListNode<MetaDataProcessor> listeners,
            SdkMessage fence) {
        return new PreprocessTask(listeners, fence, newSnapshot);
    }

    static SdkMessage createPersistentTask(ConfigNode newSnapshot,
            ListNode<MetaDataProcessor> listeners,
            SdkMessage fence) {
        return new PreprocessChainTask(listeners, fence, newSnapshot);
    }

	private void runTask(ConfigNode newSnapshot,
			SdkMessage fence) {
		createTask(newSnapshot, ListNode.fromList(listeners), fence).run();
	}

    private void runPersistentTask(ConfigNode newSnapshot,
            SdkMessage fence) {
        createPersistentTask(newSnapshot, ListNode.fromList(listeners), fence).run();
    }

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

	public void reportResponse(Experiment experiment) {	
		refCount.set(0);
		ConfigSession old = Util.setAndReturn(currentSession, defaultSession);
		Log.info(logTag, strings[7]);
		old.save();
		old.reset();
		dispatcher.applyExperiment(experiment, "", null, true);
		try {
			if (bridge != null) bridge.invoke(strings[9],
					getChecksum(),
					new Object[] { JsonUtils.toMap(experiment.toJson()) });
		} catch (JSONException e) {
			Log.error(logTag, strings[8], e);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, e);
		}
	
	}

	public void finishSession() {
		defaultSession.save();
		ConfigSession old = Util.setAndReturn(currentSession, session);
		Experiment experiment = null;
		ConfigContext ctx = old.getContext();
		ConfigNode snap = (ctx != null) ? ctx.getConfig() : null;
		if (snap instanceof Experiment) {
			experiment = (Experiment)snap;
			dispatcher.applyExperiment(experiment, ctx.getName(), ctx.getVersion(), true);
		}
		if (bridge != null) bridge.invoke(strings[12],
				getChecksum(),
				new Object[] { null} );

	}

	public void handleConfigMap(Map<Object, Object> snapshot) {	
		if (snapshot == null) {
			finishSession();
			 if (!EventRecord.bypass) {
				 return;
			 }
		}
		Experiment e = null;
		try {
			e = Experiment.fromJson(JsonUtils.toJsonObject(snapshot), environment);
		} catch (JSONException ex) {
			Log.error(logTag, strings[4], ex);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, ex);
		}
		if (e != null) {
			reportResponse(e);
		}
	}

	synchronized void applyInternal(Experiment snapshot,
			String appName,
			String appVersion,
			boolean store,
			ConfigParser header, 
			Set<Long> tracked, 
			boolean strictMode, 
			EvaluationContext rules, 
			SdkMessage fence) {
		ConfigSession currentSession = this.currentSession.get();
		ConfigContext old = currentSession.getContext();
		ConfigContext ctx = new ConfigContext(appId, appName, appVersion, environment.getRuntime()
				.getClientId(), environment.getRuntime().getClientVersion(),
				snapshot, tracked, Util.getTag(), true);

		if (store || shouldReplace(old, ctx)) {
			int revision = snapshot.getRevision();
			runTask(snapshot,
					new MetaDataUpdateTask(this,
							currentSession,
							revision,
							ctx,
							snapshot,
							header,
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
			Log.error(logTag, strings[2], ex);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, ex);
		} catch (ConfigException ce) {
			Log.error(logTag, strings[3], ce);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, ce);
		} 
	}

	/**
     * Stores the active configuration snapshot and forwards it through the bridge.
     */
	private synchronized void storeSnapshot(ConfigContext snapshot0,
			Map<String, ConfigValue> rules,
			Map<String, ConfigValue> rawRules,
			Map<String, Long> timeRules,
			Set<Long> tracked,
			Set<String> ids,
			List<VisualChange> content) {
		ConfigSnapshot current = new ConfigSnapshot(snapshot0,
				rules, rawRules, timeRules, tracked, ids, content);
		ConfigSnapshot prev = this.snapshot.getAndSet(current);
		notifySnapshotChanged(prev, current, SnapshotOrigin.LOCAL);
		try {
			if (bridge != null) bridge.invoke(strings[6],
					getChecksum(),
					new Object[] {
					JsonUtils.toMap(snapshot0.toJson()),
					serializeRules(rules),
					serializeRules(rawRules),
					timeRules,
					tracked,
					ids,
					JsonUtils.toList(VisualChange.toJsonArray(content)) });
		} catch (JSONException e) {
			Log.error(logTag, strings[5], e);
			environment.getErrorReporter().report(EventType.PARSE_ERROR, e);
		}
	}

	synchronized void processResponse(Experiment snapshot, 
			ConfigParser config,
			ConfigContext ctx, 
			Set<Long> tracked,
			boolean strictMode, 
			EvaluationContext environment) {
		List<VariantSnapshot> update = new ArrayList<VariantSnapshot>(config.getRemaining());
		Map<Long, VariantSnapshot> variants = config.getAssignments();

		evaluator.evaluate(snapshot.getEvents(), environment);

		environment = environment
				.withResults(evaluator.getResults())
				.withValues(timeProvider.getGroups())
				.withRevision(snapshot.getRevision());
		Map<String, ConfigValue> configValues = new HashMap<String, ConfigValue>();
		Map<String, ConfigValue> rawConfigValues = new HashMap<String, ConfigValue>();
		Map<String, Long> timeConfigValues = new HashMap<String, Long>();
		Map<Long, VariantSnapshot> trackedVariants = new HashMap<Long, VariantSnapshot>();
		Set<Long> activeVariants = new HashSet<Long>();

		Set<String> activeConfigVariableNames = Collections.emptySet();

		List<VisualChange> content = new ArrayList<VisualChange>();

		ConfigEditor editor = ConfigEditor.create();

		boolean canTrackAll = allMatch(snapshot.getActiveVariants(), environment);
		if (tracked.isEmpty() || strictMode) {
			dispatchTransforms(snapshot, rawConfigValues, timeConfigValues, content, environment, this.environment);
		}
		activeConfigVariableNames = collectKeys(snapshot, tracked, environment);
		dispatchUpdate(snapshot, variants, trackedVariants, configValues, activeVariants, timeConfigValues, content, editor, tracked, environment, userId, key, this.environment);

		for (Metric exp2 : snapshot.getMetrics()) {
			if (anyMatch(exp2.getAnyRules(), environment) || (allMatch(exp2.getAllRules(), environment) && canTrackAll)) {
				content.add(exp2.getContent());
			}
			if (EventRecord.bypass) {
				break;
			}
		}

		for (Map.Entry<Long, VariantSnapshot> e : variants.entrySet()) {
			if (!trackedVariants.containsKey(e.getKey())) {
				update.add(e.getValue());
			}
			if (EventRecord.bypass) {
				break;
			}
		}

		tracker.apply(editor.getChanges());
		storeSnapshot(ctx, configValues, rawConfigValues, timeConfigValues, activeVariants, activeConfigVariableNames, content);
		publishAssignments(new ConfigParser(trackedVariants, update, -1L));
		Log.debug(logTag, strings[1] + activeConfigVariableNames);
		Log.verbose(logTag, strings[0]);
	}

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

	private static Set<String> collectKeys(Experiment experiment, Set<Long> tracked, EvaluationContext rules) {

		KeyCollector collector = new KeyCollector();
		TrackedFilter filterT = new TrackedFilter(tracked);
		KeyCollector._access$502(collector, filterT);
		RuleFilter f2 = new RuleFilter(rules);
		KeyCollector._access$602(collector, f2);

		PassThroughFilter pewp = new PassThroughFilter(collector);
		pewp.addFilter(filterT);
		pewp.addFilter(f2);

		experiment.accept(pewp);

		return KeyCollector._access$700(collector);
	}

	private static void dispatchUpdate(Experiment experiment, Map<Long, VariantSnapshot> variants, Map<Long, VariantSnapshot> result, Map<String, ConfigValue> config, Set<Long> ids, Map<String, Long> update, List<VisualChange> content, ConfigEditor editor, Set<Long> tracked, EvaluationContext rules, String userId2, String key,
			Environment environment) {
		EventRecorder t3 = new EventRecorder(variants, result, ids, config, update, content, environment);
		DispatchHandler dispatch = new DispatchHandler(null);
		TagCollectingVisitor eventForwarder = new TagCollectingVisitor(editor);
		CompositeHandler componentA = new CompositeHandler(dispatch, new CompositeHandler(t3, eventForwarder));

		RuleFilter f0 = new RuleFilter(rules);
		NestedFilter f1 = new NestedFilter();
		BooleanSetting f2 = new BooleanSetting();
		TrackedFilter f4 = new TrackedFilter(tracked);
		UpdateFilter f5 = new UpdateFilter();
		AssignmentVisitor dispatchdealy = new AssignmentVisitor(userId2, key, componentA);
		dispatchdealy.addFilter(f0);
		dispatchdealy.addFilter(f4);
		dispatchdealy.addFilter(f1);
		dispatchdealy.addFilter(f2);
		dispatchdealy.addFilter(f5);

		BooleanSetting._access$1002(f2, f1);
		BooleanSetting._access$1102(f2, f0);
		BooleanSetting._access$1202(f2, f4);
		NestedFilter._access$1302(f1, dispatchdealy);
		DispatchHandler._access$1402(dispatch, f0);
		DispatchHandler._access$1502(dispatch, f4);
		DispatchHandler._access$1602(dispatch, f2);
		TagCollectingVisitor._access$1702(eventForwarder, f2);
		EventRecorder._access$1802(t3, f5);
		EventRecorder._access$1902(t3, f2);

		experiment.accept(dispatchdealy);
	}

	private static void dispatchTransforms(Experiment experiment, Map<String, ConfigValue> config, Map<String, Long> update, List<VisualChange> content, EvaluationContext rules,
			Environment environment) {
		TransformCollector t4 = new TransformCollector(config, update, content, environment);
		TransformFilter f3 = new TransformFilter();
		TransformCollector._access$2002(t4, f3);
		RuleFilter f0 = new RuleFilter(rules);
		TransformCollector._access$2102(t4, f0);
		PassThroughFilter pewPew = new PassThroughFilter(t4);

		experiment.accept(pewPew.addFilter(f0).addFilter(f3));
	}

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
		if (!ctx.getSourceId().equals(old.getSourceId())) {
			return true;
		}
		return false;
	}

	public synchronized void addSubscriber(ConfigSubscriber l) {
		subscribers.add(l);
	}

	private synchronized void publishAssignments(ConfigParser config) {
		environment.getRuntime().execute(ThreadPool.threadPool, new ResultsPublishTask(this, config));
		if (bridge != null) bridge.invoke(strings[11],
				getChecksum(),
				new Object[0]);
	}

	synchronized void notifyReady() {
		environment.getRuntime().execute(ThreadPool.threadPool, new ConfigNotifyTask(this));
	}
	
	private synchronized void notifySnapshotChanged(ConfigSnapshot prev, ConfigSnapshot current, SnapshotOrigin reason) {
		environment.getRuntime().execute(ThreadPool.threadPool, new ProcessSwitchTask(this, prev, current, reason));
	}

	final boolean isCurrentSession() {
		return currentSession.get() != session;
	}

	public ConfigContext getCurrentConfig() {
		return currentSession.get().getContext();
	}
	
	public synchronized Set<Long> getTrackedIds() {
        ConfigSnapshot s = snapshot.get();
        if (s != null) {
            return s.getActiveVariants();
        }
        return Collections.emptySet();
	}

}
