/*
 * Keeps one ConfigContext in memory under the instance lock and persists it as JSON under a single
 * storage key. With load set, the constructor restores it. save writes or removes the stored copy,
 * reset clears both copies, and close saves.
 */
package com.apptimize;

import android.os.StrictMode;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the metadata context of one session and keeps it in the session's key/value storage. */
public class ConfigSession {
    private static final String TAG = ConfigSession.class.getSimpleName();
    private static final String KEY = "configContext";

    private final EventStore store;
    private final SdkContext environment;
    private ConfigContext context;

    public ConfigSession(EventStore store, SdkContext environment, boolean load) {
        this.store = store;
        this.environment = environment;
        if (load) {
            // read returns null for a missing or malformed stored entry, so a bad entry starts the
            // session without a context instead of failing.
            this.context = read();
        }
    }

    public synchronized ConfigContext getContext() {
        return context;
    }

    public synchronized void setContext(ConfigContext context) {
        this.context = context;
    }

    /** Writes the context to storage (or removes the stored one when there is none). */
    public synchronized void save() {
        // A null string makes write remove the key, so saving with no context erases the stored
        // one.
        String json = null;
        if (context != null) {
            try {
                json = context.toJson().toString();
            } catch (JSONException e) {
                Logger.logException(TAG, e.getMessage(), e);
                environment.getErrorReporter().report(EventType.PARSE_ERROR, e);
                // When serialization fails, the stored value is left as it was.
                return;
            }
        }
        write(json);
    }

    /** Forgets the context, here and in storage. */
    public synchronized void reset() {
        context = null;
        write(null);
    }

    /** Ends the session, keeping its context in storage. */
    public void close() {
        // Not synchronized itself, but save takes the lock.
        save();
    }

    private ConfigContext read() {
        // Lets the current thread touch the disk without a StrictMode violation; the finally block
        // restores the previous policy even when parsing throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            EventCursor cursor = store.getStorage().openCursor();
            String json;
            try {
                json = cursor.getValue(KEY);
                // Committing before close marks the read transaction successful.
                cursor.commit();
            } finally {
                cursor.close();
            }
            return json == null ? null : ConfigContext.fromJson(new JSONObject(json), environment);
        } catch (JSONException | ConfigException e) {
            Logger.logException(TAG, e.getMessage(), e);
            return null;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * The commit must come before close, or the put or remove is ended without being marked
     * successful.
     */
    private void write(String json) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter queue = store.getStorage().openWriter();
            try {
                if (json != null) {
                    queue.putValue(KEY, json);
                } else {
                    queue.removeValue(KEY);
                }
                queue.commit();
            } finally {
                queue.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
