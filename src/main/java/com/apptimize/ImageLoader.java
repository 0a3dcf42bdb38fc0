/*
 * Finds the image URIs referenced by config property mappings, loads each uncached image by a
 * route chosen from its scheme, caches the results as Drawables and runs a completion callback
 * once a request's images have all arrived. resolveUris feeds each mapping's value through a
 * converter that records URIs. enqueue starts a new generation, clears pending state and sends
 * each URI to the event reporter or the download manager, or drops it. Bitmaps come back through
 * onBitmapLoaded, which stores them and calls notifyIfIdle; a CallbackRunner is posted to the
 * main-thread scheduler only when the generation still matches and nothing is pending. Shared maps
 * are guarded by synchronizing on this loader.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements MetaDataProcessor, SyncedComponent {
    static final String tag = ImageLoader.class.getSimpleName();

    private static final String[] strings;

    public static boolean debugFlag;

    // The messages are stored XOR-masked and unmasked once when the class loads.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = unmask(encoded[i]);
        }
    }

    private static String unmask(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Membership test against the fixed key set for which converters are built.
     */
    public static boolean isKnownKey(String key) {
        return supportedKeys.contains(key);
    }

    // Bound reflectively by the binders in the constructor.
    private void touchUri(String uriString) {
        // Marks the URI as recently used in the disk cache; an unparseable string is logged and
        // ignored.
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.error(tag, strings[12], e);
        }
        if (uri != null) {
            diskCache.markUsed(uri);
        }
    }

    // Bound reflectively by the binders in the constructor.
    private void loadUri(String uriString) {
        // Must run on the worker thread. The single URI becomes a fresh request that supersedes
        // any in progress, because enqueue bumps the generation and clears the pending state.
        callbacks.getWorker().checkThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.error(tag, strings[0], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            enqueue(uris, new UriLoadCallback(this));
        }
    }

    /**
     * Supplies the worker that the reflective binders run on and that loadUri checks against.
     */
    final SdkContext callbacks;

    /**
     * Receives URIs tagged with a generation, reports finished downloads through DownloadListener
     * and serves the fetched bitmaps read in postprocess.
     */
    final FileCacheManager downloader;

    private final Context appContext;
    private final MainThreadScheduler scheduler;
    /**
     * Invocations built by MethodBinder over this loader and dispatched on the worker.
     */
    Invocation sender;
    Invocation reporter;

    /**
     * Unmodifiable, so isKnownKey and the converter map see the same fixed keys.
     */
    private static final Set<String> supportedKeys = Collections.unmodifiableSet(new ImagePropertyNames());

    // Cached, ready to serve Drawables.
    Map<URI, Drawable> drawables = new HashMap<URI, Drawable>();

    // Reverse lookup from Drawables to their URIs.
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();

    // URIs that are still waiting to be loaded.
    private Set<URI> pendingUris = new HashSet<URI>();

    // Request ID under which each URI was handed to the callback.
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();

    // Callbacks to run once all queued images are loaded, indexed by request ID.
    Map<Integer, List<SdkMessage>> pendingCallbacks = new ConcurrentHashMap<Integer, List<SdkMessage>>();

    /**
     * When null, URIs of the reporter-handled scheme are dropped from the pending set instead of
     * requested.
     */
    EventReporter eventReporter;

    /**
     * Tracks URI usage and raw image bytes; it is flushed whenever a request completes.
     */
    final DiskCache diskCache = new DiskCache(this);
    // Collects the URIs found in config values.
    private RecordingImageSource uriRecorder;
    // Converters for the supported keys, keyed by name.
    private Map<String, ImageValueConverter> converters;
    // Serial number of the current load request, so that loaded bitmaps are
    // matched against the request that is in progress.
    private int generation = 0;

    /**
     * Constructs a new image loader
     * @param appContext the context whose application context is used for resources
     * @param uiThreadScheduler the scheduler that runs the completion callbacks
     * @param exec the executor service passed on to the download manager
     * @param em exception manager passed on to the download manager
     * @param sdkCallbacks source of the dispatcher used by the method binders
     */
    public ImageLoader(Context appContext, MainThreadScheduler uiThreadScheduler, ExecutorService exec, ExceptionManager em,
                       SdkContext sdkCallbacks) {
        boolean flag = debugFlag;
        // Keeping the application context, not the one passed in, avoids retaining a shorter-lived
        // context.
        this.appContext = appContext.getApplicationContext();
        scheduler = uiThreadScheduler;
        callbacks = sdkCallbacks;
        // A missing method is logged as fatal, leaving sender and reporter null.
        try {
            sender = new MethodBinder(this).addMethod(strings[25], ImageLoader.class.getDeclaredMethod("", String.class)).build(callbacks.getWorker());
            reporter = new MethodBinder(this).addMethod(strings[26], ImageLoader.class.getDeclaredMethod("", String.class)).build(callbacks.getWorker());
        }
        catch (NoSuchMethodException e) {
            Logger.fatal(tag, strings[27], e);
        }
        // The download manager shares diskCache with this loader and reports back through
        // DownloadListener.
        downloader = new FileCacheManager(new DownloadListener(this), this.appContext, exec, em, diskCache);
        uriRecorder = new RecordingImageSource(this);
        converters = new HashMap<String, ImageValueConverter>();
        // Every converter shares uriRecorder, so the URIs from any key collect in one list.
        for (String key : supportedKeys) {
            converters.put(key, ImageValueConverter.create(uriRecorder));
            if (flag) {
                break;
            }
        }
        if (!SdkMessage.debugFlag) {
            return;
        }
        debugFlag = !flag;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setEventReporter(EventReporter reporter) {
        this.eventReporter = reporter;
    }

    /**
     * Passes the value to the handler only when it is an instance of the handler's JSON type;
     * otherwise it throws a JSONException naming the value, for example a String given to a
     * handler expecting an object.
     */
    private static <S, T> void deliverValue(JsonConverter<S, T> handler, Object value)
            throws JSONException
    {
        Logger.verbose(tag, strings[2] + handler + strings[3] + value);
        if (handler.getJsonType().isInstance(value)) {
            handler.fromJson(handler.getJsonType().cast(value));
            if (!debugFlag) {
                return;
            }
        }
        throw new JSONException(strings[1] + value);
    }

    /**
     * Clears the recorder, then feeds each PropertyMapping with a supported key to that key's
     * converter. On a type mismatch it retries with the converter for the mapping's qualifier and
     * logs when there is none. A failed retry or a ConversionException stops the remaining items
     * but keeps the URIs already recorded. Synchronized because the recorder is shared and reset
     * on each call.
     */
    private synchronized List<URI> resolveUris(List<VisualChange> nodes)
    {
        boolean flag = debugFlag;
        List<Item> items = VisualChange.collectItems(nodes);
        uriRecorder.clearUris();
        try {
            for (Item item : items) {
                if ((item instanceof PropertyMapping)) {
                    PropertyMapping mapping = (PropertyMapping) item;
                    if (converters.containsKey(mapping.getKey())) {
                        ImageValueConverter jsonConverter =
                                converters.get(mapping.getKey());
                        try {
                            deliverValue(jsonConverter, mapping.getValue());
                        } catch (JSONException e) {
                            JsonConverter<Object, Object> qualifiedConverter = jsonConverter.converterFor(
                                    mapping.getQualifier());
                            if (qualifiedConverter != null) {
                                deliverValue(qualifiedConverter, mapping.getValue());
                                if (!flag) {
                                    continue;
                                }
                            }
                            Logger.error(tag, strings[23], e);
                        }
                    }
                }
                if (flag) {
                    break;
                }
            }
        } catch (JSONException | ConversionException e) {
            Logger.error(tag, strings[24], e);
        }
        Logger.verbose(tag, strings[22] + uriRecorder.getUris());
        return uriRecorder.getUris();
    }

    public void loadUris(List<VisualChange> nodes, SdkMessage loadingCallback) {
        List<URI> uris = resolveUris(nodes);
        // With no URIs the callback runs at once on the caller's thread, not through the
        // scheduler.
        if (uris.isEmpty()) {
            loadingCallback.run();
            if (!debugFlag) {
                return;
            }
        }
        enqueue(uris, loadingCallback);
    }

    private synchronized void enqueue(List<URI> uris, SdkMessage cb) {
        boolean flag = debugFlag;
        // Completions tagged with an older generation then fail the check in notifyIfIdle, and the
        // clears below discard the earlier request's pending URIs and callbacks.
        generation++;
        pendingUris.clear();
        pendingCallbacks.clear();
        for (URI uri : uris) {
            // Images already held as Drawables are not loaded again.
            if (drawables.containsKey(uri) && !flag) {
                continue;
            }
            Logger.info(tag, strings[18] + uri);
            pendingUris.add(uri);
            String scheme = String.valueOf(uri.getScheme());
            handled: {
                // The generation is recorded in requestIds so that handleResponse can tag the
                // reply. Two other schemes go to the download manager, one is dropped without
                // loading, and any other is logged and dropped.
                if (scheme.equals(strings[21])) {
                    if (eventReporter == null) {
                        pendingUris.remove(uri);
                        break handled;
                    }
                    requestIds.put(uri, generation);
                    eventReporter.requestImage(uri);
                    if (!flag) break handled;
                }
                if (scheme.equals(strings[19]) || scheme.equals(strings[20])) {
                    downloader.download(uri, generation);
                    if (!flag) break handled;
                }
                if (scheme.equals(strings[17])) {
                    pendingUris.remove(uri);
                    if (!flag) break handled;
                }
                Logger.error(tag, strings[16] + uri);
                pendingUris.remove(uri);
            }
            if (flag) {
                break;
            }
        }
        // Registered after dispatch; the notifyIfIdle call covers the case where nothing stayed
        // pending, such as every URI being cached, and posts the callback at once.
        pendingCallbacks.put(generation, new ArrayList<SdkMessage>());
        pendingCallbacks.get(generation).add(cb);
        notifyIfIdle(generation);
    }

    private synchronized void notifyIfIdle(final int requestGeneration) {
        // Example: request 4 leaves two URIs pending. The first bitmap leaves one, so nothing is
        // posted; the second empties the set and posts the runner for 4. A later bitmap tagged 3
        // is stored but posts nothing, since 3 is not 4.
        if (requestGeneration == generation && pendingUris.isEmpty()) {
            scheduler.post(new CallbackRunner(this, requestGeneration));
            DiskCache.flush(diskCache);
        }
    }

    /**
     * Wraps the bitmap with the application's resources, records both lookup directions, marks the
     * URI used and removes it from the pending set.
     */
    private synchronized void storeBitmap(URI key, Bitmap bmp) {
        Drawable drawable = new BitmapDrawable(appContext.getResources(), bmp);
        diskCache.markUsed(key);
        drawables.put(key, drawable);
        uriByDrawable.put(drawable, key);
        pendingUris.remove(key);
    }

    final synchronized void onBitmapLoaded(URI key, Bitmap bmp , int requestGeneration) {
        Logger.debug(tag, strings[11] + key);
        storeBitmap(key, bmp);
        notifyIfIdle(requestGeneration);
    }

    /**
     * Rejects a string without the expected prefix, then Base64-decodes the text after it.
     */
    private byte[] decodeDataUri(String dataUri) throws IOException {
        if (!dataUri.startsWith(strings[15])) {
            throw new IOException(strings[14] + dataUri);
        }
        return Base64.decode(dataUri.substring(strings[13].length()));
    }

    /**
     * Decodes the image carried in the message and writes its raw bytes to the disk cache before
     * any matching. requestIds is only ever added to, so the generation found is the latest one
     * under which that URI was requested; a reply to a superseded request is stored but posts no
     * callback. Parse, decode and URI failures are each logged as warnings and not rethrown.
     */
    public void handleResponse(JSONObject message) {
        try {
            String imageStr = message.getString(strings[7]);
            byte[] byteData = decodeDataUri(imageStr);
            Bitmap bmp = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);

            URI key = new URI(message.getString(strings[8]));
            diskCache.put(key, byteData);
            if (requestIds.containsKey(key)) {
                onBitmapLoaded(key, bmp, requestIds.get(key));
                if (!debugFlag) {
                    return;
                }
            }
            // No request is recorded for this URI.
            Logger.debug(tag, strings[10] + key);
        } catch(JSONException e) {
            Logger.warn(tag, strings[5], e);
        } catch(IOException e) {
            Logger.warn(tag, strings[6], e);
        } catch(URISyntaxException e) {
            Logger.warn(tag, strings[9], e);
        }
    }

    @Override
    public void preprocess(final ConfigNode snapshot, final SdkMessage callback) {
        // The config's callback is deferred until its images are loaded.
        loadUris(snapshot.getConfigs(), callback);
    }

    @Override
    public void postprocess(ConfigNode snapshot, SdkMessage callback) {
        boolean flag = debugFlag;
        // Takes the bitmaps the download manager already fetched for each resolved URI, stores
        // them on this thread, logs and skips missing ones, then runs the callback directly.
        List<URI> uris = resolveUris(snapshot.getConfigs());

        for (URI uri : uris) {
            Bitmap loadedBitmap = downloader.getBitmap(uri);
            if (loadedBitmap == null) {
                Logger.error(tag, String.format(strings[4], uri));
                if (!flag) {
                    continue;
                }
            }
            storeBitmap(uri, loadedBitmap);
            if (flag) {
                break;
            }
        }
        callback.run();
    }

    /**
     * The loader holds no synced state of its own, so the refresh, stop and save hooks do nothing
     * and the checksum is fixed at 0.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void notifySaved() {
    }

    @Override
    public long getChecksum() {
        return 0;
    }

    public DrawableCache createDrawableCache() {
        // Returns a drawable cache backed by this loader.
        return new DrawableUriResolver(this);
    }

    /**
     * True only when every resolved URI already has a Drawable; a config with no image URIs yields
     * true.
     */
    public synchronized boolean isCached(List<VisualChange> nodes) {
        boolean flag = debugFlag;
        for (URI uri : resolveUris(nodes)) {
            if (!drawables.containsKey(uri)) return false;
            if (flag) break;
        }
        return true;
    }
}
