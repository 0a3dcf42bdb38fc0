/*
 * Drives ImageLoader against a stub image server. Downloads run on a single-thread executor and
 * their results are posted to the Robolectric main looper. drain waits for both stages in order.
 * Helpers turn a loaded drawable into its JSON form and into a one-change background config. With
 * these, the tests check disk caching across a fresh loader, cache pruning, completion callbacks
 * and the background binding.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private final ImageServer server = new ImageServer();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built per test instance; creating it also creates a worker looper thread.
     */
    private final SdkContext env = new SdkContext(new ApptimizeOptions(),
            new SdkWorker(WorkerLooperThread.create().getLooper()), new TaskScheduler(), new SdkSession(0, 1, 1), "key", "1");

    /**
     * An explicit constructor declaring the checked exception that a field initializer may throw,
     * as Java requires.
     */
    public ImageLoaderTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
        // Stops the single executor thread, which drain relies on, after each test.
        executor.shutdownNow();
    }

    private ImageLoader newLoader() {
        return new ImageLoader(app, new MainThreadScheduler(), executor, new ExceptionManager(), env);
    }

    private void drain() throws Exception {
        // The single-thread executor runs tasks in order, so an empty task completes only after
        // every earlier download. Idling the main looper then runs whatever those downloads
        // posted.
        executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank bitmap of the given size, so tests can tell images apart by their
        // decoded width and height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The JSON form of a drawable the loader holds. */
    private static JSONObject imageJson(ImageLoader loader, BitmapDrawable drawable) {
        // Uses a fresh converter over the loader's drawable cache, so the JSON names an image that
        // this loader holds.
        return ImageValueConverter.create(loader.createDrawableCache()).toJson(new BitmapValue(null, drawable));
    }

    /** A config that sets the background of views to the image of the loader's drawable. */
    private static List<VisualChange> backgroundConfig(ImageLoader loader, BitmapDrawable drawable) throws Exception {
        // One change with an empty descriptor path and a single background mapping.
        Item item = new PropertyMapping(ViewSetup.BACKGROUND, imageJson(loader, drawable), null);
        return Arrays.asList(new VisualChange(new ArrayList<AttributeMap>(), Arrays.asList(item), new JSONObject()));
    }

    private static ConfigNode snapshot(final List<VisualChange> configs) {
        // A minimal ConfigNode that exposes only the configs; the other members return fixed
        // values.
        return new ConfigNode() {
            public JSONObject toJson() { return new JSONObject(); }
            public int getRevision() { return 1; }
            public List<String> getLabels() { return new ArrayList<String>(); }
            public List<VisualChange> getConfigs() { return configs; }
        };
    }

    @Test
    public void imageIsDownloadedOnceCachedOnDiskAndReloadedFromDisk() throws Exception {
        server.put("/a.png", png(3, 2));
        URI uri = server.uri("/a.png");
        ImageLoader loader = newLoader();
        loader.downloader.download(uri, 0);
        drain();
        // The download ends by storing the decoded drawable in memory under its URI.
        BitmapDrawable drawable = (BitmapDrawable) loader.drawables.get(uri);
        assertNotNull(drawable);
        assertEquals(3, drawable.getBitmap().getWidth());
        assertEquals(1, server.requests());
        // The image is also written to the downloader's cache file.
        assertTrue(loader.downloader.fileFor(uri).isFile());

        List<VisualChange> configs = backgroundConfig(loader, drawable);
        // A new loader starts with nothing in memory, so isCached is false until postprocess reads
        // the file from disk.
        ImageLoader restarted = newLoader();
        assertFalse(restarted.isCached(configs));
        final boolean[] done = {false};
        restarted.postprocess(snapshot(configs), new SdkMessage() {
            public void run() { done[0] = true; }
        });
        // done is checked right after the call, so postprocess has already run the callback by the
        // time it returns.
        assertTrue(done[0]);
        assertTrue(restarted.isCached(configs));
        assertEquals(2, ((BitmapDrawable) restarted.drawables.get(uri)).getBitmap().getHeight());
        // The height of 2 comes from the file, and the server still counts a single request.
        assertEquals(1, server.requests());
    }

    @Test
    public void loadCompletesWithoutImagesOrUnfetchableOnesAndPrunesUnusedCacheFiles() throws Exception {
        server.put("/a.png", png(1, 1));
        URI uri = server.uri("/a.png");
        ImageLoader loader = newLoader();
        loader.downloader.download(uri, 0);
        drain();
        List<VisualChange> configs = backgroundConfig(loader, (BitmapDrawable) loader.drawables.get(uri));
        final int[] done = {0};
        SdkMessage callback = new SdkMessage() {
            public void run() { done[0]++; }
        };
        // With no configs, loadUris completes at once and the callback runs.
        loader.loadUris(new ArrayList<VisualChange>(), callback);
        assertEquals(1, done[0]);

        // A file in the cache directory that no config uses; it is expected to be gone after the
        // restarted loader's postprocess.
        File stale = new File(FileCacheManager.cacheDirectory(app), "stale");
        assertTrue(stale.createNewFile());
        ImageLoader restarted = newLoader();
        restarted.postprocess(snapshot(configs), callback);
        loader.drawables.clear();
        // the image is known to the restarted loader; one the first loader lost cannot be fetched by its URI scheme
        restarted.loadUris(configs, callback);
        loader.loadUris(configs, callback);
        drain();
        drain();
        // Four callbacks: one for the empty load, one for postprocess, and one for each loader's
        // loadUris.
        assertEquals(4, done[0]);
        assertFalse(stale.exists());
        assertTrue(restarted.downloader.fileFor(uri).isFile());
    }

    @Test
    public void backgroundTakesALoadedImageFromItsJsonFormAndGivesThatFormBack() throws Exception {
        ImageLoader loader = newLoader();
        ImageLoader other = newLoader();
        URI uri = server.uri("/b.png");
        // The bitmaps are handed in directly, so these URIs are never requested from the server.
        loader.onBitmapLoaded(uri, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0);
        other.onBitmapLoaded(server.uri("/c.png"), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0);
        ValueBinding<JSONObject, ImageValue, View> background = ViewSetup.imageBinding(ViewSetup.BACKGROUND, View.class, loader);
        JSONObject loaded = imageJson(loader, (BitmapDrawable) loader.drawables.get(uri));
        View view = new View(app);
        // A starting background distinct from any loaded drawable, so replacing it can be seen.
        view.setBackground(new ColorDrawable(0xffff0000));

        background.setValue(view, loaded);
        // setValue installs the very drawable instance the loader holds, and getValue gives back
        // the same JSON.
        assertSame(loader.drawables.get(uri), view.getBackground());
        assertEquals(loaded.toString(), background.getValue(view).toString());
        // an image this loader does not hold is not set
        background.setValue(view, imageJson(other, (BitmapDrawable) other.drawables.values().iterator().next()));
        assertSame(loader.drawables.get(uri), view.getBackground());
    }
}
