/*
 * Queues JSON messages of the form type plus a field named after that type, and sends them in
 * order through the command processor only while it is connected. A layout change queues one
 * capture, which builds the view hierarchy and a screenshot of the decor view; frames carry the
 * session id and a frame number. The activity is held weakly, and shared state changes under this
 * object's lock.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visual editor's link to the dashboard: sends the screen of the attached activity with its view hierarchy,
 * image requests, item events and configs, through the command processor. Messages wait until flushed.
 */
public class EventReporter {
    static final String LOG_TAG = EventReporter.class.getSimpleName();
    static final String TYPE_KEY = "type";
    static final String SESSION_KEY = "session";
    static final String FRAME_KEY = "frame";
    static final String IMAGE_KEY = "image";
    static final String HIERARCHY_KEY = "hierarchy";
    static final String EVENT_KEY = "event";
    static final String URI_KEY = "uri";
    static final String CONFIG_KEY = "config";

    final ViewEditor tracker;
    final CommandProcessor commands;
    final MainThreadScheduler scheduler;
    /**
     * Captures the screen again after a delay when the view had no size yet.
     */
    final RetryTimer retryTimer = new RetryTimer();
    JSONObject metadata = new JSONObject();
    String captureSession;
    /**
     * Reset to 0 whenever a new session id is set.
     */
    int frameNumber;
    /**
     * Weak, so an attached activity can still be collected; it starts empty, so get returns null
     * until an activity is attached.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    /**
     * Set and cleared under the lock, so at most one capture is queued at a time.
     */
    volatile boolean captureQueued;

    public EventReporter(ViewEditor tracker, CommandProcessor commands, SdkContext callbacks,
                         MainThreadScheduler scheduler) {
        this.tracker = tracker;
        this.commands = commands;
        this.scheduler = scheduler;
    }

    synchronized void attachActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    synchronized Activity getActivity() {
        return activity.get();
    }

    public synchronized void setSessionId(String sessionId) {
        this.captureSession = sessionId;
        // A new session restarts frame numbering at 0.
        this.frameNumber = 0;
    }

    /**
     * Sends the messages that wait, if the dashboard is connected.
     */
    public void flush() {
        List<JSONObject> toSend;
        synchronized (this) {
            // Without a command processor or a connection, the messages stay queued for a later
            // flush.
            if (commands == null || !commands.isConnected()) {
                return;
            }
            // The queue is copied and cleared under the lock and sent outside it, so wrapAndSend
            // never runs while this lock is held.
            toSend = new ArrayList<JSONObject>(pending);
            pending.clear();
        }
        for (JSONObject message : toSend) {
            commands.wrapAndSend(message);
        }
    }

    public void reportConfig(JSONObject config) {
        message(CONFIG_KEY, config);
    }

    public void requestImage(URI uri) {
        message(URI_KEY, uri.toString());
    }

    void reportEvent(Object event) {
        message(EVENT_KEY, event);
    }

    private void message(String type, Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put(TYPE_KEY, type);
            // The value goes under a key equal to the type; for example, requestImage gives type
            // "uri" and a "uri" field holding the URI string.
            json.put(type, value);
            queueMessage(this, json);
        } catch (JSONException e) {
            // A message that cannot be built is logged and dropped.
            Logger.debug(LOG_TAG, type, e);
        }
    }

    /**
     * The attached activity's layout changed: its screen and hierarchy are sent once the main thread is free.
     */
    public synchronized void handleGlobalLayout() {
        // Nothing happens while a capture is already queued, no activity is attached, or no
        // dashboard is connected.
        if (captureQueued || activity.get() == null || commands == null || !commands.isConnected()) {
            return;
        }
        captureQueued = true;
        new ActivityPostTask(this, scheduler).run();
    }

    void capture() {
        Activity current;
        synchronized (this) {
            // The flag is cleared first, so a layout change during this capture can queue the next
            // one.
            captureQueued = false;
            current = activity.get();
        }
        // The activity may have been collected, or it may have no window yet.
        if (current == null || current.getWindow() == null) {
            return;
        }
        JSONArray hierarchy = tracker.buildViewJson(current);
        new ViewHierarchySendTask(this, hierarchy, current, screenshot(current.getWindow().getDecorView())).run();
    }

    private static Bitmap screenshot(View view) {
        // A view that is not laid out has zero size, which createBitmap rejects, so null is
        // returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel; for example, 1080 by 1920 is 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Queues a message for the dashboard and flushes.
     */
    static void queueMessage(EventReporter reporter, JSONObject message) {
        synchronized (reporter) {
            // The message is added under the lock, and flush runs after the lock is released.
            reporter.pending.add(message);
        }
        reporter.flush();
    }

    /**
     * Sends a screen frame; with {@code retry}, a missing screen is captured again later.
     */
    static void sendFrame(EventReporter reporter, Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean retry) {
        // A null bitmap means the view had no size: with retry the screen is captured again after
        // 200 ms, otherwise the frame is dropped.
        if (bitmap == null) {
            if (retry) {
                reporter.retryTimer.schedule(200L);
            }
            return;
        }
        new ScreenshotRetryTask(reporter, bitmap, hierarchy).run();
    }

    /**
     * Builds the frame message: session, frame number, PNG image and hierarchy; null if there is no session.
     */
    static JSONObject buildFrame(EventReporter reporter, Bitmap bitmap, String session, int frame, JSONArray hierarchy)
            throws UploadException {
        // Without a session the frame is skipped, and nothing is compressed.
        if (session == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A false return from compress is reported with the frame key and number, for example
            // "frame7".
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new UploadException(FRAME_KEY + frame);
            }
            JSONObject json = new JSONObject();
            json.put(TYPE_KEY, FRAME_KEY);
            json.put(SESSION_KEY, session);
            json.put(FRAME_KEY, frame);
            // The PNG bytes go into the image field through Base64.encode.
            json.put(IMAGE_KEY, Base64.encode(out.toByteArray()));
            if (hierarchy != null) {
                json.put(HIERARCHY_KEY, hierarchy);
            }
            return json;
        } catch (JSONException | RuntimeException e) {
            throw new UploadException(e);
        }
    }

    /**
     * Sends the attached activity's screen alone after a delay; a screen not yet drawn is tried again later.
     */
    final class RetryTimer {
        void schedule(long delayMillis) {
            // Posted to the main handler, so the activity and its window are read on the main
            // thread; each schedule call posts its own runnable.
            ContextUtils.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity is read again when the delay ends, since it may be gone by
                    // then.
                    Activity current = getActivity();
                    if (current != null && current.getWindow() != null) {
                        new ScreenshotCaptureTask(EventReporter.this, current,
                                screenshot(current.getWindow().getDecorView())).run();
                    }
                }
            }, delayMillis);
        }
    }
}
