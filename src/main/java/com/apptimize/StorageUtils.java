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

    public static File getFile(Context context, String filename) {
        File dir = StorageUtils.getFilesDirectory(context);
        return new File(dir, filename);
    }

    public static FileFlagInfo createStore(Context context, SdkContext callbacks, String key) {
        return initStore(context, callbacks, key, false);
    }

    public static FileFlagInfo loadStore(Context context, SdkContext callbacks, String key) {
        return initStore(context, callbacks, key, true);
    }

    private static FileFlagInfo initStore(Context context, final SdkContext callbacks, final String key, final boolean isReadOnly) {
        final AtomicReference<FileFlagInfo> result = new AtomicReference<FileFlagInfo>(null);

        // disk access
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            callbacks.getWorker().runSync(new FileFlagTask(context, key, result, isReadOnly));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return result.get();
    }
}
