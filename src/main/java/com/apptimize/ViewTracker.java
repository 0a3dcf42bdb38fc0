/*
 * Mirrors one Android view as a node in a tree of ViewNode trackers, holding the view only weakly
 * so that a collected view turns most operations into no-ops or empty results. A tracker derives
 * its MatchTree state by expanding its parent's state with its own descriptor, pushes that state
 * down to its children, dispatches the state's item events and keeps its conditions for later
 * start and stop events. Children come from asking the ViewManager to bind qualifying child views
 * of a ViewGroup, and can be rebuilt, with trackers that drop out having their overrides
 * reapplied. Binding-change callbacks feed back into state refresh, guarded against re-entry, and
 * JSON export assembles geometry, descriptors, bound values with overrides and child subtrees.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements ViewNode {
    static final String LOG_TAG;
    /**
     * Weak so the tracker does not keep a detached view alive; methods re-read it and return early
     * or empty when it has been collected.
     */
    private final WeakReference<View> viewRef;
    /**
     * Parent whose state and descriptor list this tracker extends; update replaces it unless the
     * tracker is paused.
     */
    private ViewNode descriptorSource;
    /**
     * Position of the view among its parent's children, used in this view's descriptor and in log
     * text.
     */
    Integer viewIndex;
    final ViewManager viewManager;
    final ViewBindingResolver bindingResolver;
    private final MainThreadScheduler scheduler;
    private final CallbackDispatcher callbacks;
    private List<ViewNode> children;
    /**
     * Starts as an empty tree and is replaced only inside applyState; children read it through
     * getState.
     */
    MatchTree state;
    /**
     * Once set, update keeps the current parent and index, and propagate skips this subtree unless
     * called with all set.
     */
    private boolean paused = false;
    private Integer stateVersion = null;
    /**
     * Conditions of the current state, scanned by fireStartEvents and fireStopEvents.
     */
    private List<Condition> triggers = new ArrayList<Condition>();
    /**
     * Per-binding values the tracker wants on the view; read when resolving state, when exporting
     * JSON and when reapplying overrides.
     */
    Map<ValueBinding<?, ?, ?>, Object> overrideValues;
    /**
     * True while applyOverrides runs, so onBindingChanged ignores callbacks arriving in that
     * window.
     */
    boolean updating = false;
    /**
     * Bindings whose change is currently being handled, so a refresh that reports the same binding
     * again does not recurse.
     */
    private Set<ValueBinding<?, ?, ?>> inProgress = new HashSet<ValueBinding<?, ?, ?>>();
    /**
     * Indexed table of strings used as log text, JSON keys and condition types, filled once by the
     * static block.
     */
    static final String[] STRINGS;

    static {
        String[] strings = new String[27];
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        for (int stringIndex = 0; stringIndex < strings.length; stringIndex++) {
            char[] chars = encoded[stringIndex].toCharArray();
            int position = 0;
            // Each character is XORed with a repeating five-value key
            while (position < chars.length) {
                int xorKey;
                switch (position % 5) {
                    case 0:
                        xorKey = 75;
                        break;
                    case 1:
                        xorKey = 94;
                        break;
                    case 2:
                        xorKey = 123;
                        break;
                    case 3:
                        xorKey = 85;
                        break;
                    default:
                        xorKey = 19;
                        break;
                }
                chars[position] = (char) (chars[position] ^ xorKey);
                position++;
            }
            // Interning lets equal entries share one instance.
            strings[stringIndex] = new String(chars).intern();
        }
        STRINGS = strings;
        LOG_TAG = ViewTracker.class.getSimpleName();
    }

    /**
     * Only stores references and pulls the resolver, scheduler and event sink from the manager;
     * state starts empty and no children exist until initialize runs.
     */
    public ViewTracker(View view, ViewNode parent, Integer viewIndex, ViewManager
            manager) {
        boolean debug = ViewManager.debugEnabled;

        this.viewRef = new WeakReference<View>(view);
        this.descriptorSource = parent;
        this.viewIndex = viewIndex;
        this.overrideValues = new HashMap<ValueBinding<?, ?, ?>, Object>();
        this.viewManager = manager;
        this.bindingResolver = manager.getBindingResolver();
        this.scheduler = manager.getScheduler();
        this.callbacks = manager.getEventSink();
        this.children = new ArrayList<ViewNode>();
        this.state = MatchTree.create();
        if (debug) {
            DebugFlags.toggled = !DebugFlags.toggled;
        }
    }

    /**
     * State is refreshed while children is still empty, so no child refresh happens; the child
     * trackers are then created and can read this node's new state.
     */
    @Override
    public void initialize() {
        refreshState();
        children = buildChildren();
    }

    /**
     * State is refreshed even when paused; only the parent and index are frozen.
     */
    @Override
    public void update(ViewNode source, Integer viewIndex) {
        if (!paused) {
            this.descriptorSource = source;
            this.viewIndex = viewIndex;
        }
        refreshState();
    }

    @Override
    public void pause() {
        paused = true;
    }

    /**
     * Expands the parent's state with this view's descriptor, resolving conditions through a
     * resolver built over the live view and the override map; a collected view yields an empty
     * tree.
     */
    private MatchTree computeState() {
        View view = viewRef.get();
        if (view != null) {
            return descriptorSource.getState().matchExpanded(describeView(view), new ViewPropertyResolver(bindingResolver, view, overrideValues));
        } else {
            return MatchTree.create();
        }
    }

    @Override
    public void refreshState() {
        applyState(computeState());
    }

    /**
     * Skipped only when both old and new states are empty, so a change from non-empty to empty
     * still updates children and listeners. The new state is stored before children refresh,
     * because each child expands from this node's state through getState.
     */
    private void applyState(MatchTree newState) {
        boolean debug = ViewManager.debugEnabled;
        if (!(this.state.isEmpty() && newState.isEmpty())) {
            // Logs the old state's item count, since the state is replaced on the next line.
            ViewDebug.logView(STRINGS[18] + viewIndex + STRINGS[19] + this.state.getItems().size(), viewRef.get());
            this.state = newState;
            for (ViewNode tracker : children) {
                tracker.refreshState();
                if (debug) {
                    break;
                }
            }
            for (Item item : this.state.getItems()) {
                ViewDebug.logItem(STRINGS[20], item);
                this.callbacks.dispatch(item.getEvent());
                if (debug) {
                    break;
                }
            }
            // Start and stop conditions come from the state just applied, not from earlier ones.
            triggers = this.state.getConditions();
            attachListeners();
            stateVersion = newState.getFirstGeneration();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    /**
     * Only direct children accepted by isForeignView get trackers, each indexed by its position in
     * the group, so rejected children leave gaps: in a group of three where child 1 is rejected,
     * the trackers get indices 0 and 2.
     */
    protected List<ViewNode> buildChildren() {
        boolean debug = ViewManager.debugEnabled;
        List<ViewNode> result = new ArrayList<ViewNode>();
        View view = viewRef.get();
        if (view == null) {
            return result;
        }
        if (view instanceof ViewGroup) {
            int i = 0;
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            while (i < childCount) {
                if (this.viewManager.isForeignView(viewGroup.getChildAt(i)) || debug) {
                    result.add(this.viewManager.bindView(viewGroup.getChildAt(i), this, Integer.valueOf(i)));
                }
                i++;
                if (debug) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds children first, then collects the whole new subtree, so that propagate resets old
     * trackers not carried over while a tracker that bindView returned again is found in newNodes
     * and keeps its overrides; paused old trackers are not touched.
     */
    @Override
    public void replaceChildren() {
        boolean debug = ViewManager.debugEnabled;
        List<ViewNode> toDispose = children;
        this.children = buildChildren();
        Set<ViewNode> newNodes = new HashSet<ViewNode>();
        collectNodes(newNodes);
        for (ViewNode node : toDispose) {
            node.propagate(false, newNodes);
            if (debug) {
                return;
            }
        }
    }

    /**
     * Depth-first, adding each child before its descendants; this node itself is not added.
     */
    @Override
    public void collectNodes(Set<ViewNode> results) {
        boolean debug = ViewManager.debugEnabled;
        for (ViewNode child : children) {
            results.add(child);
            child.collectNodes(results);
            if (debug) {
                return;
            }
        }
    }

    /**
     * Opens a read phase on the scheduler before touching the view. Bound values come from the
     * resolver with overrides merged in, a warning is logged when the view exposes none, and
     * children are serialized recursively under one key.
     */
    private JSONObject buildJson() throws JSONException {
        boolean debug = ViewManager.debugEnabled;
        scheduler.beginRead();
        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject json = viewToJson(view);
        JSONArray childNodes = new JSONArray();

        JSONArray values = bindingResolver.collectViewData(view);
        applyJsonOverrides(view, values);

        if (values.length() == 0) {
            Logger.warn(LOG_TAG, STRINGS[3] + view.getClass().getName());
        }

        for (ViewNode child : children) {
            childNodes.put(child.toJson());
            if (debug) {
                break;
            }
        }

        json.put(STRINGS[1], childNodes);
        json.put(STRINGS[2], values);

        return json;
    }

    /**
     * For each value entry, looks up the binding by the entry's name field and writes an extra
     * field holding the override when one is stored, otherwise a copy of the entry's own value, so
     * the export shows the value the tracker intends.
     */
    private void applyJsonOverrides(View view, JSONArray values) throws JSONException {
        boolean debug = ViewManager.debugEnabled;
        int i = 0;
        while (true) {
            if (i < values.length()) {
                JSONObject value = values.getJSONObject(i);
                ValueBinding<?, ?, ?> hook = bindingResolver.findBinding(view, value.getString(STRINGS[16]));
                Object replacement;
                if (overrideValues.containsKey(hook)) {
                    replacement = overrideValues.get(hook);
                    if (debug) {
                        replacement = value.get(STRINGS[17]);
                    }
                } else {
                    replacement = value.get(STRINGS[17]);
                }
                value.put(STRINGS[15], replacement);
                i++;
                if (debug) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public MatchTree getState() {
        return state;
    }

    /**
     * Descriptor path from the root to this view: a copy of the parent's list with this view's
     * descriptor appended. A collected view gives an empty list even when the parent has
     * descriptors.
     */
    @Override
    public List<AttributeMap> getDescriptors() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<AttributeMap>();
        }
        List<AttributeMap> result = new ArrayList<AttributeMap>(descriptorSource.getDescriptors());
        result.add(describeView(view));
        return result;
    }

    /**
     * Descriptor built from the view class, a fixed table string and the current index, so it
     * changes when update moves the view.
     */
    protected AttributeMap describeView(View view) {
        return Sanitizer.descriptorFor(view.getClass(), STRINGS[21], viewIndex);
    }

    /**
     * Left and top include the offset from ViewGeometry, for example left 10 with offset x 5
     * exports 15, while width and height are raw. The quoted toString of the view is added only
     * when RetryCounter.includeViewDescriptions is set.
     */
    private JSONObject viewToJson(View view) throws JSONException {
        Point extraOffset = ViewGeometry.getOffset(view);
        JSONObject json = new JSONObject();
        if (RetryCounter.includeViewDescriptions) {
            json.put(STRINGS[11], JSONObject.quote(view.toString()));
        }
        json.put(STRINGS[10], view.getLeft() + extraOffset.x);
        json.put(STRINGS[7], view.getClass().getName());
        json.put(STRINGS[5], AttributeMap.toJsonArray(getDescriptors()));
        json.put(STRINGS[6], getEventTypes(view));
        json.put(STRINGS[14], createLazyJson(view));
        json.put(STRINGS[13], view.getWidth());
        json.put(STRINGS[9], view.getTop() + extraOffset.y);
        json.put(STRINGS[8], view.getHeight());
        json.put(STRINGS[12], ViewGeometry.describe(view));
        if (view instanceof ViewGroup) {
            json.put(STRINGS[4], ViewGroupInfo.describe((ViewGroup) view));
        }
        return json;
    }

    /**
     * A JSONObject subclass tied to this tracker and view, stored in the export as is.
     */
    private JSONObject createLazyJson(View view) {
        return new ViewDetailsJson(this, view);
    }

    /**
     * Reports a click event type only for clickable views; otherwise the array is empty.
     */
    protected JSONArray getEventTypes(View view) {
        JSONArray result = new JSONArray();
        if (view.isClickable()) {
            result.put(STRINGS[0]);
        }
        return result;
    }

    /**
     * The all flag is not passed down, so each child applies its own paused check. A tracker
     * absent from newNodes has its overrides reapplied with nothing excluded.
     */
    @Override
    public void propagate(boolean all, Set<ViewNode> newNodes) {
        boolean debug = ViewManager.debugEnabled;
        if (!paused || all) {
            if (!newNodes.contains(this)) {
                resetAll();
            }
            for (ViewNode child : children) {
                child.propagate(false, newNodes);
                if (debug) {
                    break;
                }
            }
        }
    }

    /**
     * An empty exclusion set means no binding is skipped by applyOverrides.
     */
    private void resetAll() {
        applyOverrides(Collections.<ValueBinding>emptySet());
    }

    /**
     * Bindings in setBindings are skipped. For the rest, the live value is compared to the
     * override as JSON, and a write task is scheduled when they differ or when reading fails,
     * since a failed read leaves needUpdate true. The earlier updating flag is restored in finally
     * so a nested call does not clear an outer one. The update phase begins even when the view is
     * gone.
     */
    void applyOverrides(Collection<ValueBinding> setBindings) {
        boolean debug = ViewManager.debugEnabled;
        scheduler.beginUpdate();
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        boolean previousUpdating = updating;
        this.updating = true;
        try {
            if (!overrideValues.isEmpty()) {
                for (Map.Entry<ValueBinding<?, ?, ?>, Object> entry : overrideValues.entrySet()) {
                    ValueBinding<?, ?, ?> hook = entry.getKey();
                    if (setBindings.contains(hook) && !debug) {
                        continue;
                    }
                    boolean needUpdate = true;
                    try {
                        if (JsonUtils.jsonEquals(hook.getValue(view), entry.getValue())) {
                            needUpdate = false;
                        }
                    } catch (ResolveException e) {
                        Logger.error(LOG_TAG, STRINGS[25] + hook.getName(), e);
                    } catch (JSONException e) {
                        Logger.error(LOG_TAG, STRINGS[26] + hook.getName(), e);
                    }
                    if (needUpdate) {
                        scheduler.runOnView(view, new PropertyValueApplyTask(this, hook, view, entry.getValue()));
                    }
                    if (debug) {
                        break;
                    }
                }
            }
        } finally {
            updating = previousUpdating;
        }
    }

    /**
     * Throws off the main thread. Bindings without a stored override and collected views are
     * ignored; otherwise a task holding the binding and view is scheduled.
     */
    private void onOverrideChanged(ValueBinding<?, ?, ?> binding) {
        if (!ContextUtils.isOnMainThread()) {
            throw new IllegalStateException(STRINGS[23]);
        }
        if (!overrideValues.containsKey(binding)) {
            return;
        }
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        scheduler.schedule(new RecordOriginalValueTask(this, binding, view));
    }

    /**
     * Schedules a sync task for the live view each time a state is applied.
     */
    private void attachListeners() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        scheduler.schedule(view, new ViewPropertySyncTask(this, view));
    }

    /**
     * The binding is removed in finally, so an exception from refreshState does not block later
     * changes to it.
     */
    @Override
    public void onBindingChanged(ValueBinding<?, ?, ?> binding, Method setter) {
        if (updating) {
            return;
        }
        if (inProgress.contains(binding)) {
            return;
        }
        try {
            inProgress.add(binding);
            if (RetryCounter.traceBindings) {
                BindingTracer.trace(binding, setter);
            }
            onOverrideChanged(binding);
            refreshState();
        } finally {
            inProgress.remove(binding);
        }

    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    /**
     * Dispatches the events of stored conditions whose type equals one table entry; fireStopEvents
     * does the same with a different entry.
     */
    @Override
    public void fireStartEvents() {
        boolean debug = ViewManager.debugEnabled;
        for (Condition cond : triggers) {
            if (cond.getType().equals(STRINGS[24])) {
                callbacks.dispatch(cond.getEvent());
            }
            if (debug) {
                return;
            }
        }
    }

    @Override
    public void fireStopEvents() {
        boolean debug = ViewManager.debugEnabled;
        for (Condition cond : triggers) {
            if (cond.getType().equals(STRINGS[22])) {
                callbacks.dispatch(cond.getEvent());
            }
            if (debug) {
                return;
            }
        }
    }

}
