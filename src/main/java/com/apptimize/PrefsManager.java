/*
 * Keeps one shared preferences store for the app and reads or writes typed values in it. Each
 * getter and setter wraps its work in a task object and hands it to runTransaction, which runs the
 * task while holding the current ResourceLock. Getters give the task an AtomicReference preset to
 * the default and return whatever it holds afterward. The lock starts as an EmptyListener, and
 * useFileStorage swaps it for a PidLockFile built on a file in the app's files directory.
 * getInstance returns null until init has run.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class PrefsManager {
    private static final String[] STRINGS = {
            decrypt(""),
            decrypt(""),
            decrypt("")
    };

    private static final String TAG = PrefsManager.class.getSimpleName();

    /**
     * This lock guards each transaction and is replaced by useFileStorage. That method and every
     * caller of runTransaction are synchronized on this object, so the swap never happens while a
     * task is running.
     */
    private ResourceLock lock;

    private SdkContext sdk = null;
    private static PrefsManager instance = null;

    private PrefsManager(SdkContext sdk) {
        this.sdk = sdk;
        this.lock = new EmptyListener();
    }

    public static void init(SdkContext sdk) {
        // Only the first call creates the instance; later calls keep the first SdkContext and
        // ignore their own.
        if (instance == null) {
            instance = new PrefsManager(sdk);
        }
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    final SharedPreferences getPreferences(Context ctx) {
        //noinspection deprecation
        final int MODE = Context.MODE_MULTI_PROCESS;
        // allowThreadDiskReads returns the previous policy, and the finally block restores it, so
        // disk reads are allowed only for this lookup, even if the lookup throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            // The file name ends with the package name, so each app package reads its own
            // preferences file.
            return ctx.getSharedPreferences(STRINGS[2]
                    + ctx.getPackageName(), MODE);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public synchronized boolean getBoolean(Context ctx, final String property_key, final boolean default_value) {
        // The read task receives the application context rather than the caller's context.
        ctx = ctx.getApplicationContext();
        AtomicReference<Boolean> result = new AtomicReference<Boolean>(default_value);
        // The task writes the stored value into result. If an IOException cuts the transaction
        // short before the task sets it, the default is returned.
        runTransaction(new BooleanReadTask(this, result, ctx, property_key, default_value));
        return result.get();
    }

    public synchronized void putBoolean(Context ctx, String property_key, boolean value) {
        ctx = ctx.getApplicationContext();
        // putEntry is synchronized on the same object, and Java monitors are reentrant, so this
        // nested call does not block.
        putEntry(ctx, new BooleanModifier(this, property_key, value));
    }

    public synchronized long getLong(Context ctx, final String property_key, final long default_value) {
        ctx = ctx.getApplicationContext();
        AtomicReference<Long> result = new AtomicReference<Long>(default_value);
        runTransaction(new LongReadTask(this, result, ctx, property_key, default_value));
        return result.get();
    }

    public synchronized void putLong(Context ctx, String property_key, long value) {
        ctx = ctx.getApplicationContext();
        putEntry(ctx, new LongModifier(this, property_key, value));
    }

    public synchronized String getString(Context ctx, final String property_key, final String default_value) {
        ctx = ctx.getApplicationContext();
        AtomicReference<String> result = new AtomicReference<String>(default_value);
        runTransaction(new PreferenceReadTask(this, result, ctx, property_key, default_value));
        return result.get();
    }

    public synchronized void putString(Context ctx, String property_key, String value) {
        ctx = ctx.getApplicationContext();
        putEntry(ctx, new StringModifier(this, property_key, value));
    }

    public synchronized Date getDate(Context ctx, String property_key, Date defValue) {
        ctx = ctx.getApplicationContext();

        AtomicReference<Date> result = new AtomicReference<Date>(defValue);
        runTransaction(new PreferenceDateLoader(this, ctx, property_key, result, defValue));
        return result.get();
    }

    public synchronized void putDate(Context ctx, String property_key, Date date) {
        ctx = ctx.getApplicationContext();
        putEntry(ctx, new DateModifier(this, property_key, date));
    }

    public synchronized void putEntry(Context ctx, PreferenceModifier modifier) {
        // Every put method and clearAll route through here, so each change runs as one
        // PreferenceWriteTask under the lock.
        ctx = ctx.getApplicationContext();
        runTransaction(new PreferenceWriteTask(this, ctx, modifier));
    }

    public synchronized void clearAll(Context ctx) {
        ctx = ctx.getApplicationContext();
        putEntry(ctx, new ClearAllModifier(this));
    }

    public synchronized void useFileStorage(Context ctx) {
        // Building the file-based lock may touch the disk, so disk writes are allowed on this
        // thread until the old policy is restored.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            lock = new PidLockFile(new File(ctx.getFilesDir(), STRINGS[1]));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    private void runTransaction(SdkMessage task) {
        try {
            // If acquire throws, the task is skipped and release is not called. Once the lock is
            // acquired, release runs in finally even if the task throws.
            lock.acquire();
            try {
                task.run();
            } finally {
                lock.release();
            }
        } catch (IOException e) {
            // An IOException is logged and swallowed, so callers never see a lock failure; other
            // exceptions still propagate.
            Logger.error(TAG, STRINGS[0], e);
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decrypt(String value) {
        // Each char is XORed with one of five keys chosen by its index mod 5. For example, index 7
        // gives 7 % 5 = 2 and takes the third key. The result is interned, so equal results share
        // one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
