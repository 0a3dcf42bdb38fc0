/*
 * Attaches itself as layout listener to item views whose parent is an AdapterView or a group that
 * GroupDetector recognises, and on each layout change passes that view to every registered
 * ItemViewListener. Listener list access is synchronized, and callbacks run on a copy outside the
 * lock.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Observes the item views of collections. Item views are reused for other items, so listeners hear when one is
 * laid out again.
 */
public class AdapterTracker implements View.OnLayoutChangeListener {
    /**
     * Weak keys record which views already carry this listener without keeping those views alive.
     */
    private final Map<View, Boolean> observed = new WeakHashMap<View, Boolean>();
    private final List<ItemViewListener> listeners = new ArrayList<ItemViewListener>();

    public AdapterTracker(ViewManager manager, ClassLoader loader, SdkContext callbacks) {
    }

    public static boolean isTracked(View view) {
        Object parent = view.getParent();
        return parent instanceof AdapterView || (parent instanceof View && GroupDetector.isGroup((View) parent));
    }

    public synchronized void observe(View view) {
        // A reused item view seen again is skipped, so it never gets this listener twice and each
        // layout notifies listeners once.
        if (isTracked(view) && !observed.containsKey(view)) {
            observed.put(view, Boolean.TRUE);
            view.addOnLayoutChangeListener(this);
        }
    }

    public synchronized void addListener(ItemViewListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        List<ItemViewListener> copy;
        synchronized (this) {
            // Copying under the lock lets a listener call addListener during the loop without a
            // ConcurrentModificationException and without holding the lock while it runs.
            copy = new ArrayList<ItemViewListener>(listeners);
        }
        for (ItemViewListener listener : copy) {
            listener.onViewChanged(v);
        }
    }
}
