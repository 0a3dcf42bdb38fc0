package com.apptimize;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata sync manager: downloads the metadata from the metadata server and hands it to the experiment state,
 * keeps the responses of the targeting-URL lookups, tells the app's listeners the metadata state, and schedules the
 * next syncs (a {@link MetadataRefreshTask} per sync type) on the SDK's scheduler.
 */
class MetadataSyncManager extends ConfigListener2 {
    private final Environment env;
    private final TestManager testManager;
    private final ApiClient client;
    private final String metadataUrl;
    private final long refreshMs;
    private final long retryMs;

    private final Map<SyncTypes, ScheduledFuture<?>> scheduled = new EnumMap<SyncTypes, ScheduledFuture<?>>(SyncTypes.class);
    private final Map<String, Map<String, Object>> responses = new HashMap<String, Map<String, Object>>();
    private final AtomicInteger fetching = new AtomicInteger();
    private volatile Experiment metadata;
    private volatile boolean loaded;
    /** The process guard, given the runtime config when it changes. */
    RemoteConfigCache guard;

    /**
     * @param metadataUrl the metadata server's address (a setting)
     * @param refreshMs   the delay of a regular sync
     * @param retryMs     the delay of a sync asked for again at once (a retry)
     */
    MetadataSyncManager(Environment env, TestManager testManager, ApiClient client, String metadataUrl,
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

    /** Hands the runtime config to the process guard, and stops the syncs when it turns the SDK off. */
    @Override
    public void onConfigChanged() {
        if (guard != null) {
            guard.applyConfig(env.getConfig().values());
        }
        if (!env.getConfig().isEnabled()) {
            cancelAll();
        }
    }

    @Override
    public synchronized void onUrlResponse(String urlsHash, String url, int status, String body) {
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
                Experiment experiment = Experiment.fromJson(new JSONObject(body), env);
                metadata = experiment;
                loaded = true;
                new ForcedRefreshTask(testManager, experiment, null, null, false).run();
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
