package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves registered settings through the storage.
 * <p>
 *     Registered settings are saved when {@link #saveAll} runs and loaded when {@link #loadAll} is called.
 * </p>
 */
public class SettingsStore {
    private final String tag = SettingsStore.class.getSimpleName();

    private final SyncedComponent lock;
    private final EventStore storageFactory;
    private final SimpleTask flushScheduler;
    SdkContext sdk;
    private List<SettingEntry<?>> entries;
    private boolean closed;

    public static ValueParser<JSONObject> jsonObjectParser;
    public static ValueParser<JSONArray> jsonArrayParser;
    public static ValueParser<Long> longParser;

    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode("")
        };
        jsonObjectParser = new JsonObjectParser();
        jsonArrayParser = new JsonArrayParser();
        longParser = new LongParser();
    }

    /**
     * String constants are stored XOR-encoded and decoded when the class loads.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SettingsStore(SyncedComponent lock, EventStore storageFactory, SdkContext sdk) {
        entries = new ArrayList<SettingEntry<?>>();
        closed = false;

        this.lock = lock;
        this.storageFactory = storageFactory;
        this.sdk = sdk;
        flushScheduler = sdk.getTaskScheduler().newSimpleTask(new BackgroundRefreshTask(this));
    }


    /**
     * Registers one setting entry.
     * @param parser Custom deserializer for the json type.
     * @param setting The value of the setting.
     */
    public <T> void register(ValueParser<T> parser, StoredSetting<T> setting) {
        SettingEntry<T> entry = new SettingEntry<T>();
        SettingEntry.setParser(entry,parser);
        SettingEntry.setSetting(entry,setting);
        entries.add(entry);
    }

    /**
     * Loads all registered settings from the storage.
     */
    public void loadAll() {
        if (closed) return;

        final Map<String, String> values = new HashMap<String, String>();

        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final EventCursor cursor = storageFactory.getStorage().openCursor();
            try {
                for (final SettingEntry<?> entry : entries) {
                    String rawValue = cursor.getValue(SettingEntry.getSetting(entry).getKey());
                    values.put(SettingEntry.getSetting(entry).getKey(), rawValue);
                }
                cursor.commit();
            } finally {
                cursor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // parse and apply values
        for (final SettingEntry<?> entry : entries) {
            String raw = values.get(SettingEntry.getSetting(entry).getKey());
            applyValue(raw, entry);
        }
    }

    private <T> void applyValue(String raw, SettingEntry<T> entry) {
        try {
            T value = null;
            if (raw != null) {
                value = SettingEntry.getParser(entry).parse(raw);
            }
            SettingEntry.getSetting(entry).onLoaded(value);
        } catch (JSONException e) {
            Logger.logFailure(tag, STRINGS[0] + SettingEntry.getSetting(entry).getKey(), e);
        }
        catch (NumberFormatException e) {
            Logger.logFailure(tag, STRINGS[1] + SettingEntry.getSetting(entry).getKey(), e);
        }
    }

    /**
     * Saves all registered settings to the storage as a single transaction.
     */
    final void saveAll() {
        // Serialize values while holding the lock, then write them outside of it

        if (closed) {
            return;
        }

        if (!sdk.getOptions().isStorageEnabled()) {
            return;
        }

        final Map<String, String> values = new HashMap<String, String>();
        synchronized (lock) {
            for (final SettingEntry<?> entry : entries) {
                boolean found = false;
                if (SettingEntry.getSetting(entry).isEmpty()) {
                    // use empty value so we will delete the stored setting on disk
                    values.put(SettingEntry.getSetting(entry).getKey(), null);
                    found = true;
                }

                if (!found) {
                    try {
                        Object val = SettingEntry.getSetting(entry).getValue();
                        if (val != null) {
                            values.put(SettingEntry.getSetting(entry).getKey(), val.toString());
                        } else {
                            values.put(SettingEntry.getSetting(entry).getKey(), null);
                        }
                    } catch (JSONException e) {
                        Logger.logFailure(tag, STRINGS[2] + SettingEntry.getSetting(entry).getKey(), e);
                        // report serialization failure
                        sdk.getEventReporter().report(EventKind.SETTING_SAVE_FAILED, new SettingSaveError(this, entry, e));
                    }
                }
            }
        }

        // write collected values to storage
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final StoreWriter queue = storageFactory.getStorage().openWriter();
            try {
                for (final Map.Entry<String, String> item : values.entrySet()) {
                    if (item.getValue() != null) {
                        queue.putValue(item.getKey(), item.getValue());
                    }
                    else {
                        queue.removeValue(item.getKey());
                    }
                }
                queue.commit();
                lock.notifySaved();
            } finally {
                queue.close();
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Deletes value with the given key
     * @param key key of the setting value
     */
    public void remove(String key) {
        if (!sdk.getOptions().isStorageEnabled()) {
            return;
        }

        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final StoreWriter queue = storageFactory.getStorage().openWriter();
            try {
                queue.removeValue(key);
                queue.commit();
            } finally {
                queue.close();
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Schedules a save after the given delay.
     * @param delayMs Delay in milliseconds
     */
    public void scheduleFlush(long delayMs) {
        if (!sdk.getOptions().isStorageEnabled()) {
            return;
        }

        flushScheduler.schedule(delayMs);
    }

    /**
     * Schedules a save after 2 seconds.
     */
    public void flushDelayed() {
        scheduleFlush(2000);
    }

    /**
     * Closes this store. All loads and saves will be ignored.
     */
    public void close() {
        closed = true;
    }
}
