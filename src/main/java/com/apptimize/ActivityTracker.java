/*
 * Tracks activity lifecycle for the application and fans events out to registered listeners. The
 * constructor registers an ActivityCallbacksWrapper on the Application. When reflection is
 * available it also sets up a ClassLoaderBridge for view listeners and, if the app already has
 * window focus, posts an ActivityLifecycleTask to the main thread so the activity already on
 * screen is reported. getInstance creates the tracker on the main thread and caches it in a
 * volatile field.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ActivityTracker implements ActivityEvents {
    private static final String tag = ActivityTracker.class.getSimpleName();
    private static final String[] strings;
    // Decodes the XOR-masked string table.
    static {
        String[] $ = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] current = encoded[index].toCharArray();
            int i = 0;
            while (i < current.length) {
                char udata_;
                switch (i % 5) {
                    case 0: {
                        udata_ = 120;
                        break;
                    }
                    case 1: {
                        udata_ = 7;
                        break;
                    }
                    case 2: {
                        udata_ = 31;
                        break;
                    }
                    case 3: {
                        udata_ = 15;
                        break;
                    }

                    default: {
                        udata_ = 82;
                        break;
                    }
                }
                current[i] = (char) (current[i] ^ udata_);
                i++;
            }
            $[index] = new String(current).intern();
        }
        strings = $;
    }

    /**
     * Copy-on-write, so an iterator works over a snapshot and adding a listener while another
     * thread iterates never throws ConcurrentModificationException.
     */
    List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    /**
     * Stays null when reflection is unsupported, which turns addViewListener into a no-op.
     */
    private ClassLoaderBridge bridge;

    ActivityTracker(Application application, ClassLoader loader) {
        ActivityCallbacksWrapper listener = new ActivityCallbacksWrapper(this);
        application.registerActivityLifecycleCallbacks(listener);

        if (!ReflectionUtils.isReflectionSupported()) {
            Logger.info(tag, String.format(strings[0]));
        } else {
            bridge = new ClassLoaderBridge(loader);

            // Callbacks registered just now cannot fire for an activity that is already showing,
            // so that activity is reported by hand.
            if (ContextUtils.hasWindowFocus(application)) {
                Activity activity = ContextUtils.findCurrentActivity(application);
                if (activity != null) {
                    // Posted, so the task runs later on the main thread, after construction
                    // finishes.
                    MainThread.post(new ActivityLifecycleTask(this, listener, activity));
                }
            }
        }
    }

    private static volatile ActivityTracker instance;

    public static ActivityTracker getInstance(Context context) {
        // Fast path without locking; the volatile read sees a fully built tracker once it has been
        // published.
        if (instance != null) {
            return instance;
        }
        Context applicationContext = context.getApplicationContext();

        // Only an Application context can register lifecycle callbacks; any other kind logs an
        // error and returns null, so callers must handle null.
        if (applicationContext instanceof Application) {
            AtomicReference<ActivityTracker> reference = new AtomicReference<ActivityTracker>();
            // runAndWait blocks until the create task finishes on the main thread, and the task
            // hands the tracker back through the AtomicReference.
            MainThread.runAndWait(new ActivityTrackerCreateTask(applicationContext, context, reference));
            instance = reference.get();
            return instance;
        }

        Logger.error(tag, strings[1]);
        return null;
    }

    @Override
    public synchronized void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addViewListener(ViewLifecycleListener listener) {
        if (null != bridge) {
            bridge.register(listener);
        }
    }
}
