/*
 * Ties an activity's decor view, a fragment's top-level view or an owner's given view to the
 * visual-change trie. A factory builds the node around that view, and attach binds the view once
 * through the ViewManager. Every later lifecycle call is forwarded to that single bound child. The
 * node itself matches only the first of its descriptors against the trie. The trie is replaced
 * through attach or onUpdate, and the bound subtree then refreshes its state.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of the view-node tree of an activity, a fragment or an object view. It is the parent of
 * the node of the root view: its descriptors are those of its owner, which the first level of the visual-change trie
 * matches; the root view matches the level below.
 */
class RootViewNode implements ViewNode {
    /**
     * Held weakly so that this node does not keep the view, and with it the activity, in memory;
     * once the view is collected, attach can no longer bind it.
     */
    private final WeakReference<View> root;
    private final ViewManager viewManager;
    private final List<AttributeMap> descriptors;
    private MatchTree tree;
    /**
     * The node of the root view, null until attach binds it; while it is null every forwarding
     * method does nothing and toJson gives an empty object.
     */
    private ViewNode child;

    private RootViewNode(View root, List<AttributeMap> descriptors, MatchTree tree, ViewManager viewManager) {
        this.root = new WeakReference<View>(root);
        this.descriptors = descriptors;
        this.tree = tree;
        this.viewManager = viewManager;
    }

    /**
     * Roots the tree at the window's decor view, so the whole window content is matched.
     */
    static RootViewNode create(Activity activity, List<AttributeMap> descriptors, MatchTree tree, ViewManager viewManager) {
        return new RootViewNode(activity.getWindow().getDecorView(), descriptors, tree, viewManager);
    }

    /**
     * The tree is rooted at the given top-level view.
     */
    static RootViewNode create(FragmentRef fragment, Activity activity, View topLevel, List<AttributeMap> descriptors,
                           MatchTree tree, ViewManager viewManager) {
        return new RootViewNode(topLevel, descriptors, tree, viewManager);
    }

    static RootViewNode create(Object owner, View root, Integer layoutId, List<AttributeMap> descriptors, MatchTree tree,
                           ViewManager viewManager) {
        return new RootViewNode(root, descriptors, tree, viewManager);
    }

    /** Binds the root view (once) under this node and matches it against the trie. */
    void attach(MatchTree tree) {
        // Set first so that both the bind and the refresh below work against the new trie.
        this.tree = tree;
        View view = root.get();
        // Binding happens at most once: a second attach, or one after the view was collected, only
        // re-matches the existing subtree.
        if (child == null && view != null) {
            child = viewManager.bindView(view, this, 0);
        } else {
            refreshState();
        }
    }

    /** The trie changed: match the tree again. */
    void onUpdate(MatchTree tree) {
        this.tree = tree;
        refreshState();
    }

    @Override
    public JSONObject toJson() {
        try {
            // A child that fails to serialise is reported as an empty object rather than an
            // exception.
            return child != null ? child.toJson() : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public List<AttributeMap> getDescriptors() {
        return descriptors;
    }

    @Override
    public void propagate(boolean initial, Set<ViewNode> initialized) {
        if (child != null) {
            child.propagate(initial, initialized);
        }
    }

    @Override
    public MatchTree getState() {
        // Matches only the first descriptor, with a resolver that resolves nothing; descriptors
        // must hold at least one entry, or this throws IndexOutOfBoundsException.
        return tree.match(descriptors.get(0), new NoOpResolver());
    }

    @Override
    public void collectNodes(Set<ViewNode> nodes) {
        if (child != null) {
            child.collectNodes(nodes);
        }
    }

    @Override
    public void initialize() {
        if (child != null) {
            child.initialize();
        }
    }

    @Override
    public void update(ViewNode source, Integer viewIndex) {
        // A change anywhere below re-matches the whole subtree from the root, whatever source and
        // index are given.
        refreshState();
    }

    @Override
    public void pause() {
        if (child != null) {
            child.pause();
        }
    }

    @Override
    public void refreshState() {
        if (child != null) {
            child.refreshState();
        }
    }

    @Override
    public void replaceChildren() {
        if (child != null) {
            child.replaceChildren();
        }
    }

    @Override
    public void onBindingChanged(ValueBinding<?, ?, ?> binding, Method setter) {
        if (child != null) {
            child.onBindingChanged(binding, setter);
        }
    }

    @Override
    public void fireStartEvents() {
        if (child != null) {
            child.fireStartEvents();
        }
    }

    @Override
    public void fireStopEvents() {
        if (child != null) {
            child.fireStopEvents();
        }
    }
}
