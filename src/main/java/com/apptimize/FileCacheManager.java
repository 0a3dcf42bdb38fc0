/*
 * Loads images for URIs and keeps their bytes on disk under the app cache directory. The file name
 * is the SHA-256 of the URI. All downloads, cleanup and the first directory refresh go through the
 * shared executor. fetch reads the cache file first and only goes to HTTP when the file is missing
 * or unreadable. It passes downloaded bytes to the disk cache and always reports a bitmap, or
 * null, with the caller's generation to the listener. The generation is passed through unchanged,
 * so the listener can match results to requests. Read and write failures are reported, not thrown.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Downloads images on the executor and keeps their bytes in the app's cache directory, one file per URI.
 */
public class FileCacheManager {
    private static final String TAG = FileCacheManager.class.getSimpleName();

    final Context context;
    private final DownloadListener listener;
    private final ExecutorService executor;
    private final ExceptionManager exceptions;
    private final DiskCache diskCache;

    public FileCacheManager(DownloadListener listener, Context context, ExecutorService executor,
                            ExceptionManager exceptions, DiskCache diskCache) {
        this.listener = listener;
        this.context = context;
        this.executor = executor;
        this.exceptions = exceptions;
        this.diskCache = diskCache;
        // Makes sure the cache directory exists before any queued download runs, since the
        // executor runs tasks after this one.
        executor.submit(new CacheRefreshTask(this));
    }

    static File cacheDirectory(Context context) {
        return new File(context.getCacheDir(), TAG);
    }

    void refresh() {
        File dir = cacheDirectory(context);
        // mkdirs returning false is only logged; later reads then find no file and return null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn(TAG, dir);
        }
    }

    public void download(URI uri, int generation) {
        executor.submit(new UriBatchTask(this, uri, generation));
    }

    void cleanup(Set<URI> neededUris) {
        executor.submit(new CacheCleanupTask(this, neededUris));
    }

    File fileFor(URI uri) {
        return new File(cacheDirectory(context), cacheFileName(this, uri));
    }

    public Bitmap getBitmap(URI uri) {
        byte[] data = read(fileFor(uri));
        // Null when there is no cache file, the read fails, or the bytes do not decode to an
        // image.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    void write(URI uri, byte[] data) {
        // Recreates the directory first, because it may have been deleted since the constructor
        // ran.
        refresh();
        try (OutputStream out = new FileOutputStream(fileFor(uri))) {
            out.write(data);
        } catch (IOException e) {
            report(e);
        }
    }

    private byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return DataCodec.readAll(in);
        } catch (IOException e) {
            report(e);
            return null;
        }
    }

    private void report(Throwable e) {
        // The exception manager may be null; the error is then logged directly.
        if (exceptions != null) {
            exceptions.report(TAG, e);
        } else {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Loads one image, from the cache file if there is one and else over HTTP, and hands the bitmap (null on
     * failure) to the listener.
     */
    static void fetch(FileCacheManager manager, URI uri, int generation) {
        byte[] data = manager.read(manager.fileFor(uri));
        if (data == null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) uri.toURL().openConnection();
                // Any 2xx code counts as success: 200 and 204 give 2, while 304 gives 3 and is
                // only logged.
                if (connection.getResponseCode() / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        data = DataCodec.readAll(in);
                    }
                    // The bytes go to the disk cache here, not straight to a file through write.
                    manager.diskCache.put(uri, data);
                } else {
                    Logger.warn(TAG, uri + " " + connection.getResponseCode());
                }
            } catch (IOException | RuntimeException e) {
                // Runtime failures are caught too, such as a URI that is not absolute or a
                // non-HTTP connection cast, so the listener is still called.
                manager.report(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        // Reached on every path, including failures, with null in that case.
        manager.listener.onBitmapLoaded(uri, bitmap, generation);
    }

    /**
     * Name of the cache file of a URI: the hex SHA-256 of the URI.
     */
    static String cacheFileName(FileCacheManager manager, URI uri) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(uri.toString().getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so byte -1 becomes "ff" and
                // not a sign-extended value; 32 digest bytes give a 64-character name.
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Falls back to the hex of the URI string's hashCode, a shorter name that can collide.
            return Integer.toHexString(uri.toString().hashCode());
        }
    }
}
