package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * The metadata sync manager: downloads the metadata from the metadata server, looks up the URLs of its targeting rules
 * and then hands it to the experiment state with the hash of that URL list, keeps the responses of the lookups, tells
 * the app's listeners the metadata state, and schedules the next syncs (a {@link MetadataRefreshTask} per sync type) on
 * the SDK's scheduler.
 */
class MetadataSyncManager extends MetadataSync {
    private final SdkContext env;
    private final TestManager testManager;
    private final ApiClient client;
    private final String metadataUrl;
    private final long refreshMs;
    private final long retryMs;

    private final Map<SyncTypes, ScheduledFuture<?>> scheduled = new EnumMap<SyncTypes, ScheduledFuture<?>>(SyncTypes.class);
    private final Map<String, Map<String, Object>> responses = new HashMap<String, Map<String, Object>>();
    private final AtomicInteger fetching = new AtomicInteger();
    /** Metadata waiting for the lookups of its URL list, and the lookups not answered yet, by the list's hash. */
    private final Map<String, Experiment> waiting = new HashMap<String, Experiment>();
    private final Map<String, Integer> unanswered = new HashMap<String, Integer>();
    private volatile Experiment metadata;
    private volatile boolean loaded;
    /** The process guard, given the runtime config when it changes. */
    ProcessGuard guard;

    /**
     * @param metadataUrl the metadata server's address (a setting)
     * @param refreshMs   the delay of a regular sync
     * @param retryMs     the delay of a sync asked for again at once (a retry)
     */
    MetadataSyncManager(SdkContext env, TestManager testManager, ApiClient client, String metadataUrl,
            ConfigSession session, long refreshMs, long retryMs) {
        this.env = env;
        this.testManager = testManager;
        this.client = client;
        this.metadataUrl = metadataUrl;
        this.session = session;
        this.refreshMs = refreshMs;
        this.retryMs = retryMs;
    }

    /** Syncs the types asked for now at once (one download serves them all); schedules the others. */
    @Override
    public void requestSync(SyncTypes first, boolean firstNow, SyncTypes second, boolean secondNow, SyncTypes third,
            boolean thirdNow) {
        if (!firstNow) schedule(first, refreshMs);
        if (!secondNow) schedule(second, refreshMs);
        if (!thirdNow) schedule(third, refreshMs);
        if (firstNow || secondNow || thirdNow) {
            loaded = false;
            client.fetch(metadataUrl, "", new MetadataCallback());
        }
    }

    @Override
    public void reschedule(SyncTypes first, boolean firstNow, SyncTypes second, boolean secondNow) {
        schedule(first, firstNow ? retryMs : refreshMs);
        schedule(second, secondNow ? retryMs : refreshMs);
    }

    private synchronized void schedule(SyncTypes type, long delayMs) {
        ScheduledFuture<?> old = scheduled.put(type,
                ThreadPool.scheduler.schedule(new MetadataRefreshTask(this, env), delayMs, TimeUnit.MILLISECONDS));
        if (old != null) {
            old.cancel(false);
        }
    }

    private synchronized void cancelAll() {
        for (ScheduledFuture<?> future : scheduled.values()) {
            future.cancel(false);
        }
        scheduled.clear();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** Forgets the lookups still counted as under way. */
    @Override
    public void resetState() {
        fetching.set(0);
    }

    /** Tells the app's listeners the metadata state, on the main thread. */
    @Override
    public void publish() {
        EnumSet<MetadataState> state = EnumSet.noneOf(MetadataState.class);
        if (metadata != null) state.add(MetadataState.AVAILABLE);
        if (loaded) state.add(MetadataState.UP_TO_DATE);
        if (fetching.get() > 0) state.add(MetadataState.REFRESHING);
        TaskRunner.post(TAG, new MetadataStateNotifier(testManager, state));
    }

    @Override
    public void markFetching() {
        fetching.incrementAndGet();
    }

    @Override
    public void onClosed() {
        cancelAll();
    }

    /**
     * Hands the runtime config to the process guard; closes the session (it is saved) and stops the syncs when it
     * turns the SDK off.
     */
    @Override
    public void onConfigChanged() {
        if (guard != null) {
            guard.applyConfig(env.getConfig().values());
        }
        if (!env.getConfig().isEnabled()) {
            new SessionCloseTask(this).run();
        }
    }

    /** Keeps the body of a lookup; the metadata waiting for its list is handed on once the last lookup answered. */
    @Override
    public void onUrlResponse(String urlsHash, String url, int status, String body) {
        Experiment ready = null;
        synchronized (this) {
            if (status >= 200 && status < 300) {
                Map<String, Object> forHash = responses.get(urlsHash);
                if (forHash == null) {
                    responses.put(urlsHash, forHash = new HashMap<String, Object>());
                }
                forHash.put(url, body);
            }
            if (fetching.get() > 0) {
                fetching.decrementAndGet();
            }
            Integer left = unanswered.remove(urlsHash);
            if (left != null && left > 1) {
                unanswered.put(urlsHash, left - 1);
            } else if (left != null) {
                ready = waiting.remove(urlsHash);
            }
        }
        if (ready != null) {
            new ForcedRefreshTask(testManager, ready, urlsHash, null, false).run();
        }
    }

    /**
     * Looks the URLs up ({@link UrlFetchTask}) and hands the metadata on with the hash of the URL list once they have
     * all answered; with no URLs at once.
     */
    void lookUp(Experiment experiment, Collection<String> urls) {
        List<String> list = new ArrayList<String>(urls);
        String urlsHash = DataCodec.digestLists(list, null, null, null);
        if (list.isEmpty()) {
            new ForcedRefreshTask(testManager, experiment, urlsHash, null, false).run();
            return;
        }
        synchronized (this) {
            waiting.put(urlsHash, experiment);
            Integer left = unanswered.get(urlsHash);
            unanswered.put(urlsHash, (left == null ? 0 : left) + list.size());
        }
        new UrlFetchTask(this, list, client, urlsHash).run();
    }

    /**
     * The lookup URLs of the targeting rules that are evaluated (each node's active rules and the metrics' rules), built
     * for the user in the context that the rules are evaluated in. The code holds no URL templates, so a rule's URL that
     * cannot be built is left out.
     */
    private Set<String> lookupUrls(Experiment experiment) {
        final EvaluationContext user = testManager.evaluationContext();
        final Set<String> urls = new HashSet<String>();
        experiment.accept(new PassThroughFilter(new VariantVisitor()).addFilter(new TreeNodeListener() {
            @Override
            public void onNode(TreeNode node) {
                if (node instanceof RuleProvider) {
                    addKeys(urls, ((RuleProvider) node).getActiveRules(), user);
                }
                if (node instanceof Metric) {
                    addKeys(urls, ((Metric) node).getAnyRules(), user);
                    addKeys(urls, ((Metric) node).getAllRules(), user);
                }
            }
        }));
        return urls;
    }

    private static void addKeys(Set<String> urls, List<TargetingRule> rules, EvaluationContext user) {
        if (rules == null) {
            return;
        }
        for (TargetingRule rule : rules) {
            try {
                urls.addAll(rule.lookupUrls(user));
            } catch (Exception e) {
                Logger.logException(TAG, "No lookup URL for a targeting rule", e);
            }
        }
    }

    /** The bodies of the lookups of the URL list with the given hash, by URL (what targeting rules evaluate). */
    synchronized Map<String, Object> getResponses(String urlsHash) {
        Map<String, Object> forHash = responses.get(urlsHash);
        return forHash == null ? new HashMap<String, Object>() : new HashMap<String, Object>(forHash);
    }

    private class MetadataCallback extends FetchCallback {
        @Override
        void onResponse(String url, int status, String body) {
            if (status != 200 || body == null) {
                Logger.warn(TAG, "Metadata download failed: " + status);
                return;
            }
            try {
                Experiment experiment = Experiment.fromJson(client.parseJson(body).getJson(), env);
                metadata = experiment;
                loaded = true;
                lookUp(experiment, lookupUrls(experiment));
            } catch (JSONException | RuntimeException e) {
                Logger.logException(TAG, "Bad metadata", e);
                env.getErrorReporter().report(EventType.PARSE_ERROR, e);
            }
        }

        @Override
        void onFailure(String url, Exception e) {
            Logger.logException(TAG, url, e);
        }
    }
}
