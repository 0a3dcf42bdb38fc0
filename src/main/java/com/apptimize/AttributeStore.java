/*
 * Holds the user's attributes in an AttributeProfile cache, which a SettingsStore loads and saves
 * through the settings registered in the constructor. tryStore and store update the cache and then
 * pass a checksum of the whole profile, together with the change, to a dispatcher built on the
 * context's worker. notifySaved passes only the checksum. Lookups for targeting read only the
 * ACTIVE category.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class AttributeStore implements SyncedComponent, PropertyStore {
    static final String tag = AttributeStore.class.getSimpleName();

    private SdkContext context;

    private SettingsStore settings;

    AttributeProfile cache = new AttributeProfile();

    private Invocation dispatcher;

    public AttributeStore(EventStore store, SdkContext context) {
        this.settings = new SettingsStore(this, store, context);

        this.context = context;

        // Both settings must be registered before refresh runs, so that loadAll can replace the
        // cache from storage during construction.
        settings.register(SettingsStore.jsonObjectParser, new ProfileSetting(this));
        settings.register(SettingsStore.jsonObjectParser, new AttributeProfileSetting(this));

        // If a method lookup fails, the error is logged and dispatcher stays null. Writes then
        // still change the cache, but nothing is dispatched.
        try {
            dispatcher = new MethodBinder(this)
                    .addMethod(tryStoreMethodKey, AttributeStore.class.getDeclaredMethod("", EventType.class, Map.class))
                    .addMethod(storeMethodKey, AttributeStore.class.getDeclaredMethod("", EventType.class))
                    .build(context.getWorker());
        } catch (NoSuchMethodException ex) {
            Logger.logException(tag, bindFailedMessage, ex);
        }

        refresh();
    }

    @Override
    public synchronized void refresh() {
        settings.loadAll();
    }

    @Override
    public void stop() {
        // Runs checkThread against the worker before flushing pending settings writes.
        context.getWorker().checkThread();
        settings.flushDelayed();
    }

    @Override
    public synchronized void notifySaved() {
        context.getWorker().checkThread();

        if (dispatcher != null) {
            dispatcher.invoke(getChecksum());
        }
    }

    @Override
    public long getChecksum() {
        // Computed over the snapshot of every category, not only ACTIVE.
        return DataCodec.hashMap(cache.snapshot());
    }

    protected synchronized boolean tryStore(EventType type, Map<String, Object> data) {
        // Copying first means later edits to the caller's map reach neither the cache nor the
        // dispatched call.
        data = new HashMap<String, Object>(data);

        boolean isStored = cache.tryPut(type, data);
        // Only an actual change is dispatched: storing the same values again returns false and
        // sends nothing.
        if (isStored && dispatcher != null) {
            dispatcher.invoke(tryStoreCallKey, getChecksum(), type, data);
        }

        return isStored;
    }

    protected synchronized void store(EventType type) {
        // Clearing dispatches every time, even when the category was already empty.
        cache.clear(type);

        if (dispatcher != null) {
            dispatcher.invoke(storeCallKey, getChecksum(), type);
        }
    }

    /** The user's attributes: the active profile, as targeting rules read it. */
    @Override
    public Map<String, Object> getAll() {
        return getActive();
    }

    @Override
    public Object get(String key) {
        return getValue(EventType.ACTIVE, key);
    }

    @Override
    public boolean hasKey(String key) {
        // Looks only at the ACTIVE category through getAll. getFlag is true only for a stored
        // Boolean.TRUE, so a missing key or a non-Boolean value gives false.
        return getAll().containsKey(key);
    }

    @Override
    public boolean getFlag(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    protected synchronized Map<String, Object> getActive() {
        return cache.getByType(EventType.ACTIVE);
    }

    protected synchronized Map<String, Object> getExpired() {
        return cache.getByType(EventType.EXPIRED);
    }

    protected synchronized Map<String, Object> getSnapshot() {
        return cache.snapshot();
    }

    protected synchronized Map<String, Object> getByFilter(EventFilter filter) {
        return cache.getByFilter(filter);
    }

    protected synchronized Map<String, Object> getByType(EventType type) {
        return cache.getByType(type);
    }

    protected synchronized Object getValue(EventType type, String key) {
        return cache.getValue(type, key);
    }

    static {
        bindFailedMessage = decode("");

        tryStoreMethodKey = decode("");

        storeMethodKey = decode("");

        tryStoreCallKey = decode("");

        storeCallKey = decode("");
    }

    // Strings are kept XOR-obfuscated and decoded once when the class loads.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned. Running decode on its own output gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String bindFailedMessage;

    private static final String tryStoreMethodKey;

    private static final String storeMethodKey;

    private static final String tryStoreCallKey;

    private static final String storeCallKey;

}
