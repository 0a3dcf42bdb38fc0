/*
 * Decides, once per process at construction, whether SDK logging for the current tag goes straight
 * to the Android log, and whether this process is excluded or forced on. The constructor resolves
 * the process name, loads two config stores under keys built from it, reads a one-shot cache file,
 * and reads tag sets from preferences. applyConfig can later switch logging on. logIfEnabled and
 * isActive read the resulting flags, and reportState sends the matching events. The enabled flag
 * is read and written under the instance lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessGuard {
    /**
     * Holds the 42 entries that decode produced at class load. Every text the guard logs, stores,
     * compares or uses as a key is taken from it by index.
     */
    private static final String[] STRINGS;
    private static final String TAG = ProcessGuard.class.getSimpleName();
    /**
     * Set only by the constructor. When true, isActive is false and reportState may send a bare
     * debug-logging event.
     */
    private final boolean excluded;
    /**
     * Loaded under a key built from the process name. reportState reports it once and then clears
     * it.
     */
    FileFlagInfo cachedConfig = null;
    FileFlagInfo freshConfig = null;
    /**
     * Non-null once a reason to log was found: the cache file, the cached label, or close
     * timestamps. Its value is added to every logged line and reported.
     */
    private String cacheKey = null;
    /**
     * The SDK-only flag from the constructor. It only picks the log prefix.
     */
    private final boolean debugMode;
    private boolean enabled = false;
    private boolean forced = false;
    private final Context context;
    private final File cacheFile;
    /**
     * Stays empty unless the multi-process lookup finds this pid. An empty name selects the
     * process-less variants of every key and file name.
     */
    private String processName = "";

    static {
        // Encoded string table, XOR-decoded once at class load
        String[] table = new String[42];
        for (int index = 0; index < table.length; index++) {
            table[index] = decode("");
        }
        STRINGS = table;
    }

    /**
     * The writer of {@link #logIfEnabled}: its lines go straight to android.util.Log at their own level, since
     * {@link Logger} hands every SDK line to this guard first.
     */
    private static final class DirectLog {
        /**
         * String.valueOf turns a null message into the text "null" and does not throw.
         */
        public static void verbose(String tag, Object message) {
            android.util.Log.v(tag, String.valueOf(message));
        }

        public static void debug(String tag, Object message) {
            android.util.Log.d(tag, String.valueOf(message));
        }

        public static void info(String tag, Object message) {
            android.util.Log.i(tag, String.valueOf(message));
        }

        public static void warn(String tag, Object message) {
            android.util.Log.w(tag, String.valueOf(message));
        }

        public static void error(String tag, Object message) {
            android.util.Log.e(tag, String.valueOf(message));
        }
    }

    /**
     * XORs each char with one of five keys chosen by position modulo five. For example, position 7
     * uses the key for 7 % 5 = 2.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The order of steps matters: the process name must be known before the stores and cache file
     * are located, and the tag sets are read last, so forced can override enabled.
     */
    public ProcessGuard(Context applicationContext, SdkContext environment, boolean isMultiProcess, boolean isSdkOnlyMode) {
        this.context = applicationContext.getApplicationContext();
        this.debugMode = isSdkOnlyMode;
        // With neither mode on, there is no cache file and every flag is false. writeCache then
        // returns false, and isActive is true unless enabled is later set.
        if (!isSdkOnlyMode && !isMultiProcess) {
            this.cacheFile = null;
            this.excluded = false;
            this.cacheKey = null;
            this.forced = false;
            this.enabled = false;
            return;
        }
        // Below API 19, logging is switched on without reading any file or preference, and with no
        // cache file.
        if (Build.VERSION.SDK_INT < 19) {
            this.cacheFile = null;
            this.excluded = false;
            this.cacheKey = null;
            this.forced = false;
            this.enabled = true;
            Apptimize.logMessage(STRINGS[3]);
            return;
        }
        if (isMultiProcess) {
            try {
                int pid = android.os.Process.myPid();
                // Matches this process's pid against the running app processes. If that fails, the
                // catch leaves processName empty.
                ActivityManager manager = (ActivityManager) applicationContext.getSystemService(STRINGS[4]);
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        this.processName = processInfo.processName;
                        if (!Apptimize.branchFlag) {
                            break;
                        }
                    }
                    if (Apptimize.branchFlag) {
                        break;
                    }
                }
            } catch (Exception e) {
                // the process name stays empty when it cannot be resolved
            }
        }
        // Both store keys embed processName, so these loads must follow the lookup above.
        this.cachedConfig = StorageUtils.createStore(applicationContext, environment, getCachedConfigKey());
        if (this.cachedConfig != null) {
            Logger.trace(TAG, STRINGS[8] + this.cachedConfig.getTimestamp().getTime() + " " + this.cachedConfig.getTimestamp() + STRINGS[11] + this.cachedConfig.getLabel());
        }
        this.freshConfig = StorageUtils.loadStore(applicationContext, environment, getRemoteConfigKey());
        if (this.freshConfig != null) {
            Logger.trace(TAG, STRINGS[6] + this.freshConfig.getTimestamp().getTime() + " " + this.freshConfig.getTimestamp());
        }
        // Disk reads are allowed on the calling thread only for the file read. The finally block
        // restores the old policy even if the read throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.cacheFile = new File(applicationContext.getCacheDir(), getCacheFileName());
            this.cacheKey = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
        // A cache file found at start is recorded for the current tag and then deleted, so it
        // takes effect for this start only.
        if (this.cacheKey != null) {
            recordCurrentUser();
            this.cacheFile.delete();
        }
        if (this.cachedConfig != null && this.cachedConfig.getLabel() != null && this.cachedConfig.getLabel().length() > 0) {
            String[] tagChange = this.cachedConfig.getLabel().split("");
            if (tagChange.length > 0 && tagChange[0].equals(STRINGS[2])) {
                this.cacheKey = STRINGS[5];
                recordCurrentUser();
            }
        }
        // Example: cached at 1,000,000 ms and fresh at 950,000 ms gives 1,000,000 < 1,010,000, so
        // a key is set. Cached at 1,070,000 ms would not set one.
        if (this.cacheKey == null && this.cachedConfig != null && this.freshConfig != null && this.cachedConfig.getTimestamp().getTime() < this.freshConfig.getTimestamp().getTime() + 60000L) {
            this.cacheKey = STRINGS[10];
            recordCurrentUser();
        }
        Set<String> exclusionTags = loadStringSet(STRINGS[9]);
        this.excluded = exclusionTags.contains(Util.getTag());
        Logger.trace(TAG, STRINGS[1] + this.excluded + STRINGS[0] + exclusionTags);
        Set<String> forcedTags = loadStringSet(STRINGS[7]);
        this.forced = forcedTags.contains(Util.getTag());
        // Being forced implies enabled. Otherwise enabled stays false here.
        if (this.forced) {
            this.enabled = true;
        }
    }

    /**
     * Returns the text before the first delimiter match. It returns null when there is no cache
     * file, or on any error, including an empty file, because Scanner.next then throws.
     */
    public String readCacheFile() {
        if (this.cacheFile == null || !this.cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        try {
            try {
                scanner = new Scanner(this.cacheFile, STRINGS[24]);
                return scanner.useDelimiter(STRINGS[23]).next();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        } catch (Exception e) {
            Logger.trace(TAG, STRINGS[22] + Util.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Adds the current tag to a JSON string set kept in preferences. A repeated tag has no effect
     * because the set drops duplicates.
     */
    private void recordCurrentUser() {
        String tag = Util.getTag();
        Logger.notice(TAG, STRINGS[36] + this.cacheKey);
        Set<String> entries = loadStringSet(STRINGS[35]);
        entries.add(tag);
        saveString(STRINGS[34], new JSONArray(entries).toString());
    }

    /**
     * Saving the forced set sits in a try so the forced check in finally runs even if the save
     * throws. Only the step from disabled to enabled calls the SDK's disable method, and that call
     * is made after the lock is released.
     */
    public void applyConfig(JSONObject config) {
        Set<String> excludedTags = parseStringSet(config, STRINGS[37]);
        Set<String> forcedTags = parseStringSet(config, STRINGS[39]);
        try {
            saveString(STRINGS[38], new JSONArray(forcedTags).toString());
        } finally {
            if (forcedTags.contains(Util.getTag())) {
                boolean needToWakeUp = false;
                synchronized (this) {
                    if (!this.enabled) {
                        needToWakeUp = true;
                    }
                    this.enabled = true;
                    this.forced = true;
                }
                if (needToWakeUp) {
                    Apptimize.disable();
                }
            }
        }
    }

    /**
     * Builds a per-tag name. When a process name is known, it is also embedded, so processes do
     * not share a cache file.
     */
    private String getCacheFileName() {
        if (this.processName.equals("")) {
            return STRINGS[29] + Util.getTag();
        }
        return STRINGS[28] + this.processName + "" + Util.getTag();
    }

    private String getCachedConfigKey() {
        return this.processName.equals("") ? STRINGS[21] : STRINGS[20] + this.processName;
    }

    private String getCacheDirName() {
        return STRINGS[40];
    }

    private String getRemoteConfigKey() {
        return this.processName.equals("") ? STRINGS[25] : STRINGS[26] + this.processName;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Path of the same store that the constructor loads as cachedConfig.
     */
    public String getCachedConfigPath(Context context) {
        return StorageUtils.getFile(context, getCachedConfigKey()).getAbsolutePath();
    }

    public String getCacheFilePath(Context context) {
        File cacheDirectory;
        // The runtime flag chooses between the context's files directory and the StorageUtils
        // location.
        if (RuntimeFlags.useContextDirectory) {
            cacheDirectory = new File(ContextUtils.getFilesDirectory(context), getCacheDirName());
        } else {
            cacheDirectory = StorageUtils.getFile(context, getCacheDirName());
        }
        return cacheDirectory.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false only while disabled. In every other case it writes the line itself and returns
     * true, even for a level the map does not know. The forced prefix comes first, then the
     * SDK-only prefix.
     */
    public boolean logIfEnabled(ApptimizeOptions.LogLevel level, String tag, String message) {
        String prefix;
        if (!isEnabled()) {
            return false;
        }
        if (this.forced && !Apptimize.branchFlag) {
            prefix = STRINGS[12] + Util.getTag() + STRINGS[16];
        } else if (this.debugMode) {
            prefix = STRINGS[13];
            if (Apptimize.branchFlag) {
                prefix = STRINGS[14];
            }
        } else {
            prefix = STRINGS[14];
        }
        // The key segment appears only when cacheKey was set. Otherwise nothing is added.
        String key = this.cacheKey != null ? STRINGS[17] + this.cacheKey + "" : "";
        String messageWithKey = prefix + key + STRINGS[15] + message;
        // LogLevelSwitchMap maps the level's ordinal to 1 to 5. With branchFlag false, each case
        // writes exactly one line at its own level.
        switch (LogLevelSwitchMap.levelMap[level.ordinal()]) {
            case 1:
                DirectLog.verbose(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.debug(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.info(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.warn(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.error(tag, messageWithKey);
                return true;
            case 2:
                DirectLog.debug(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.info(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.warn(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.error(tag, messageWithKey);
                return true;
            case 3:
                DirectLog.info(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.warn(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.error(tag, messageWithKey);
                return true;
            case 4:
                DirectLog.warn(tag, messageWithKey);
                if (!Apptimize.branchFlag) {
                    return true;
                }
                DirectLog.error(tag, messageWithKey);
                return true;
            case 5:
                DirectLog.error(tag, messageWithKey);
                return true;
            default:
                return true;
        }
    }

    /**
     * Returns false when there is no cache file (mode off or API below 19), when the write fails,
     * or when close fails. An unknown charset name raises UnsupportedEncodingException, which is
     * an IOException, so it also returns false.
     */
    public synchronized boolean writeCache(String cacheKey) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            boolean result;
            if (this.cacheFile == null) {
                return false;
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(this.cacheFile);
                byte[] bytes = cacheKey.getBytes(STRINGS[41]);
                fileOutputStream.write(bytes, 0, bytes.length);
                fileOutputStream.flush();
                result = true;
            } catch (IOException e) {
                result = false;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
            return result;
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * Does nothing without a cache file. Disk writes are allowed only for the delete, and the old
     * policy is restored afterwards.
     */
    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if (this.cacheFile != null) {
                this.cacheFile.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * True only when the process is neither excluded nor enabled.
     */
    public synchronized boolean isActive() {
        return (this.excluded || this.enabled) ? false : true;
    }

    /**
     * A missing preference gives an empty set. Malformed JSON is logged, and the entries read up
     * to that point are returned.
     */
    private synchronized Set<String> loadStringSet(String key) {
        Set<String> values;
        values = new HashSet<>();
        String json = PrefsManager.getInstance().getString(this.context, key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                int i = 0;
                while (true) {
                    if (i >= array.length()) {
                        break;
                    }
                    values.add(array.getString(i));
                    i++;
                    if (Apptimize.branchFlag) {
                        break;
                    }
                }
            } catch (JSONException e) {
                Logger.logException(TAG, STRINGS[33], e);
            }
        }
        return values;
    }

    private synchronized void saveString(String key, String value) {
        PrefsManager.getInstance().putString(this.context, key, value);
    }

    /**
     * A missing key gives an empty set. An element that cannot be read as a string is logged and
     * skipped, and later elements are still read.
     */
    private static Set<String> parseStringSet(JSONObject config, String key) {
        Set<String> values = new HashSet<>();
        JSONArray array = config.optJSONArray(key);
        if (array != null) {
            int i = 0;
            while (true) {
                if (i >= array.length()) {
                    break;
                }
                try {
                    values.add(array.getString(i));
                } catch (JSONException e) {
                    Logger.logException(TAG, STRINGS[27], e);
                }
                i++;
                if (Apptimize.branchFlag) {
                    break;
                }
            }
        }
        return values;
    }

    /**
     * cachedConfig is cleared after its event, so it is reported at most once. A non-empty
     * cacheKey sends a debug-logging event carrying the key and returns, so no bare excluded event
     * follows it. An empty key falls through to the excluded check.
     */
    public void reportState(SdkContext environment) {
        if (this.cachedConfig != null) {
            Map<String, String> data = new HashMap<>();
            if (this.cachedConfig.getLabel() != null && this.cachedConfig.getLabel().length() > 0) {
                data.put(STRINGS[18], this.cachedConfig.getLabel());
            }
            environment.getEventReporter().reportEvent(EventType.CACHED_CONFIG, data);
            this.cachedConfig = null;
        }
        if (this.cacheKey != null) {
            if (this.cacheKey.length() != 0) {
                Map<String, String> data2 = new HashMap<>();
                data2.put(STRINGS[19], this.cacheKey);
                environment.getEventReporter().reportEvent(EventType.DEBUG_LOGGING, data2);
                if (!Apptimize.branchFlag) {
                    return;
                }
            }
        }
        if (this.excluded) {
            environment.getEventReporter().reportEvent(EventType.DEBUG_LOGGING);
        }
    }

    /**
     * listFiles returns null when the directory cannot be read, and then nothing happens. Each
     * file whose name starts with one of three table prefixes is opened as a store under its own
     * name through createStore.
     */
    public static void cleanStaleCaches(Context context, SdkContext environment) {
        File[] files = StorageUtils.getFilesDirectory(context).listFiles();
        if (files != null && files.length > 0) {
            for (File current : files) {
                if (current.getName().startsWith(STRINGS[32]) || current.getName().startsWith(STRINGS[31]) || current.getName().startsWith(STRINGS[30])) {
                    StorageUtils.createStore(context, environment, current.getName());
                }
                if (Apptimize.branchFlag) {
                    return;
                }
            }
        }
    }
}
