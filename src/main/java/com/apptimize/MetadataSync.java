package com.apptimize;

/** The metadata sync manager's contract: fetch state, syncs to request and reschedule, and its network session. */
public abstract class MetadataSync {
    static final String TAG = MetadataSync.class.getSimpleName();

    ConfigSession session;

    public abstract void requestSync(SyncTypes first, boolean firstNow, SyncTypes second, boolean secondNow,
            SyncTypes third, boolean thirdNow);

    public abstract void reschedule(SyncTypes first, boolean firstNow, SyncTypes second, boolean secondNow);

    public abstract boolean isLoaded();

    public abstract void resetState();

    public abstract void publish();

    public abstract void markFetching();

    public abstract void onClosed();

    public abstract void onConfigChanged();

    /** The response to one targeting URL of the list with the given hash; status -1 when the request failed. */
    public abstract void onUrlResponse(String urlsHash, String url, int status, String body);
}
