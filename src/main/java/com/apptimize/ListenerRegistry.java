/*
 * Registration adds each fragment to the watched set, which drops duplicates. A posted main-thread
 * task then reads the fragment's view, reports it to a snapshot of the listeners and hooks its
 * detach. On detach the hook removes itself, takes the fragment out of the set so that it can be
 * registered again, and reports that the fragment is gone. The set and the list are guarded by
 * this object's lock, but listener callbacks run outside the lock.
 */
package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches registered fragments: on the main thread it tells the listeners when a fragment's view is there, and
 * when that view is detached, that the fragment is gone.
 */
public class ListenerRegistry {
    private final MainThreadScheduler scheduler;
    private final List<ViewEventListener> listeners = new ArrayList<ViewEventListener>();
    private final Set<FragmentRef> watched = new HashSet<FragmentRef>();

    /**
     * env is not kept.
     */
    public ListenerRegistry(MainThreadScheduler scheduler, SdkContext env) {
        this.scheduler = scheduler;
    }

    public synchronized void add(ViewEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Copied under the lock, so listeners can be added while callbacks iterate without a
     * concurrent modification.
     */
    private synchronized List<ViewEventListener> snapshot() {
        return new ArrayList<ViewEventListener>(listeners);
    }

    public void register(Object fragment) {
        final FragmentRef ref = new FragmentRef(fragment);
        synchronized (this) {
            // Already watched: equality comes from FragmentRef's equals and hashCode.
            if (!watched.add(ref)) {
                return;
            }
        }
        scheduler.post(new SdkMessage() {
            @Override
            public void run() {
                View view = ref.getView();
                // No view yet: the fragment is dropped from the set, so a later register call can
                // try again.
                if (view == null) {
                    forget(ref);
                    return;
                }
                for (ViewEventListener listener : snapshot()) {
                    listener.onFragmentViewCreated(ref, view);
                }
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The hook removes itself first, so the gone notice fires at most once for
                        // each registration.
                        v.removeOnAttachStateChangeListener(this);
                        forget(ref);
                        for (ViewEventListener listener : snapshot()) {
                            listener.onFragmentGone(ref);
                        }
                    }
                });
            }
        });
    }

    private synchronized void forget(FragmentRef ref) {
        watched.remove(ref);
    }
}
