/*
 * Helpers for finding files in the app's private files directory and for creating or loading a
 * FileFlagInfo store. Disk calls briefly relax StrictMode and restore the earlier policy in
 * finally, so the caller's policy survives exceptions. Store setup runs through the SDK worker's
 * runSync, and the result comes back through an AtomicReference.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils {
    public static final String TAG = StorageUtils.class.getSimpleName();

    public static File getFilesDirectory(Context context) {
        // disk access
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * The name is joined to the files directory as given, without any checks.
     */
    public static File getFile(Context context, String filename) {
        File dir = StorageUtils.getFilesDirectory(context);
        return new File(dir, filename);
    }

    public static FileFlagInfo createStore(Context context, SdkContext sdk, String key) {
        return initStore(context, sdk, key, false);
    }

    public static FileFlagInfo loadStore(Context context, SdkContext sdk, String key) {
        return initStore(context, sdk, key, true);
    }

    /**
     * createStore passes false and loadStore passes true as isReadOnly. The reference is read only
     * after runSync returns, and the method returns null if the task stored nothing.
     */
    private static FileFlagInfo initStore(Context context, final SdkContext sdk, final String key, final boolean isReadOnly) {
        final AtomicReference<FileFlagInfo> result = new AtomicReference<FileFlagInfo>(null);

        // disk access
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            sdk.getWorker().runSync(new FileFlagTask(context, key, result, isReadOnly));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return result.get();
    }
}
