/*
 * Two maps with matching keys store, per key, a root view node and a list of attribute maps; with
 * weak keys, an entry is dropped once its key is no longer strongly reachable. Every method locks
 * the instance, and values and keys return copies so callers can iterate while the maps change.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The root node and the descriptor list kept for each activity, fragment or object; keys are held weakly if asked.
 */
public class ReferenceMap<K> {
    private final Map<K, RootViewNode> views;
    private final Map<K, List<AttributeMap>> actions;

    public ReferenceMap(boolean weakKeys) {
        views = weakKeys ? new WeakHashMap<K, RootViewNode>() : new HashMap<K, RootViewNode>();
        actions = weakKeys ? new WeakHashMap<K, List<AttributeMap>>() : new HashMap<K, List<AttributeMap>>();
    }

    public synchronized RootViewNode get(K key) {
        return views.get(key);
    }

    public synchronized void put(K key, RootViewNode view) {
        views.put(key, view);
    }

    public synchronized List<AttributeMap> getActions(K key) {
        return actions.get(key);
    }

    public synchronized void putActions(K key, List<AttributeMap> list) {
        actions.put(key, list);
    }

    /**
     * Clears both maps so no actions outlive the key's view.
     */
    public synchronized void remove(K key) {
        views.remove(key);
        actions.remove(key);
    }

    public synchronized Collection<RootViewNode> values() {
        return new ArrayList<RootViewNode>(views.values());
    }

    /**
     * Keys of either map, each once: a key with only actions is appended after the keys that have
     * a view.
     */
    public synchronized Collection<K> keys() {
        List<K> result = new ArrayList<K>(views.keySet());
        for (K key : actions.keySet()) {
            if (!views.containsKey(key)) {
                result.add(key);
            }
        }
        return result;
    }
}
