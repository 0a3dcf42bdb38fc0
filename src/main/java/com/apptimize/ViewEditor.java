/*
 * Keeps one RootViewNode tree and one list of AttributeMap descriptors for each activity, fragment
 * and other object whose views are tracked. Each is built on first request and the cached one is
 * returned after that. The constructor wires the parts together: the binding resolver and
 * ViewManager refer to each other, the built-in bindings are registered, and listeners on activity
 * events, commands, tests and images route back here. The get-or-create lookups assert that they
 * run on the main thread, and other work is handed to the MainThreadScheduler as tasks. Incoming
 * configurations are parsed into VisualChange lists and handed to the ImageLoader with a
 * StyleUpdateTask. The EventReporter is flushed after each apply or attach.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewEditor {

    static final String TAG = ViewEditor.class.getSimpleName();

    public static int debugFlag;

    /**
     * Per-owner caches: each maps an owner to its RootViewNode and, separately through getActions
     * and putActions, to its descriptor list.
     */
    private final ReferenceMap<Activity> activityViews;
    final ReferenceMap<Object> objectViews;
    ReferenceMap<FragmentRef> fragmentViews;
    /**
     * A WeakHashMap, so an entry does not by itself keep its key object alive. It records whether
     * the object's activity was trackable when trackVisibility ran.
     */
    final Map<Object, Boolean> visibilityFlags;
    ListenerRegistry listeners;
    private ViewBindingResolver registry;
    private final CallbackDispatcher callbacks;
    final ViewManager viewManager;
    final TestManager testManager;
    final EventReporter eventReporter;
    ImageLoader imageLoader;
    /**
     * Shared by every RootViewNode created here; its first generation is read each time a config
     * is applied.
     */
    MatchTree matchTree = MatchTree.create();
    /**
     * When true, only activities that ContextUtils reports as explicitly enabled are tracked; see
     * isTrackable.
     */
    final boolean filterEnabled;

    private MessageHandler messageHandler = null;
    /**
     * Built on the first call and kept, so the command delegate set in the constructor and every
     * later caller get the same handler.
     */
    public JsonReceiver getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new MessageHandler(this);
        }

        return messageHandler;
    }

    final MainThreadScheduler scheduler;

    public ViewEditor(ClassLoader rootClassLoader,
                         ActivityEvents activityEvents,
                         CommandProcessor commands,
                         SdkContext env,
                         TestManager testManager,
                         MainThreadScheduler scheduler,
                         ImageLoader imageLoader,
                         boolean enableFilter) {
        this.activityViews = new ReferenceMap<>(true);
        this.objectViews = new ReferenceMap<>(true);
        this.fragmentViews = new ReferenceMap<>(false);
        this.visibilityFlags = new WeakHashMap<>();
        this.scheduler = scheduler;
        this.imageLoader = imageLoader;
        this.testManager = testManager;
        this.listeners = new ListenerRegistry(scheduler, env);
        this.listeners.add(new ViewEventForwarder(this));
        this.registry = new ViewBindingResolver();
        this.callbacks = new CallbackDispatcher(this);
        // The resolver is given to ViewManager here and receives ViewManager in return just below,
        // so the two refer to each other.
        this.viewManager = new ViewManager(rootClassLoader, registry, scheduler, callbacks, env);
        this.filterEnabled = enableFilter;

        this.registry.setViewManager(viewManager);
        // Runs after the resolver knows its ViewManager and before the activity, command and test
        // listeners are attached, so the built-in bindings exist before those listeners do.
        initHooks(registry, imageLoader);

        // Needs the parts built above; the ImageLoader receives this reporter a few steps later.
        this.eventReporter = new EventReporter(this, commands, env.getCallbacks(), scheduler);
        // activityEvents and commands may be null; then no ConfigListener is added and no command
        // delegate is set.
        if (activityEvents != null) {
            activityEvents.addListener(new ConfigListener(this));
        }
        if (commands != null) {
            commands.setDelegate(getMessageHandler());
        }
        imageLoader.setEventReporter(eventReporter);

        // Overrides already present at construction trigger a non-clearing refresh, which is
        // queued on the scheduler rather than run here.
        if (testManager.getOverrides() != null) {
            postRefresh(false);
        }

        testManager.addListener(new ExperimentListener(this));

        // Debug builds also get an activity tracking listener and an item view listener; other
        // builds attach neither.
        if (ReflectionUtils.isDebugBuild()) {
            if (activityEvents != null) {
                activityEvents.addListener(new TrackingListener(this));
            }
            viewManager.getAdapterTracker().addListener(new ItemViewListener(this));
        }
    }

    /**
     * Registers the built-in bindings with the resolver.
     */
    private static void initHooks(ViewBindingResolver registry, ImageLoader imageLoader) {
        Resources resources = imageLoader.getResources();
        // Each setup call registers its bindings with the same resolver, in the order listed.
        ResourceSetup.apply(registry, resources);
        ViewSetup.apply(registry, resources, imageLoader);
        ContentDescriptionBindings.apply(registry);
        TextBindings.apply(registry);
        LinearLayoutBindings.register(registry);
        CheckedBindings.apply(registry);
        VisibilityBindings.apply(registry);
        ImageSetup.apply(registry);
        ProgressBarBindings.registerBindings(registry);
        ScreenSetup.apply(registry);
        NumberPickerBindings.register(registry);
        ViewSetupExtras.apply(registry, imageLoader);
    }

    /**
     * clear is passed to MatchTreeRefreshTask: reloadAll passes true, and the constructor passes
     * false when overrides already exist.
     */
    private void postRefresh(boolean clear) {
        scheduler.schedule(new MatchTreeRefreshTask(this, clear));
    }

    /**
     * Returns an empty array for an activity that isTrackable rejects. Otherwise the activity's
     * tree comes first, followed by every cached fragment tree, with no filtering by activity.
     */
    public JSONArray buildViewJson(Activity activity) {
        scheduler.checkActivity(activity);
        scheduler.assertMainThread();
        JSONArray result = new JSONArray();
        if (!isTrackable(activity)) {
            return result;
        }
        result.put(getActivityView(activity).toJson());
        for (RootViewNode f : fragmentViews.values()) {
            result.put(f.toJson());
        }
        return result;
    }

    /**
     * Get-or-create: the first call builds the tree from getActivityActions and the shared
     * matchTree, and later calls return the same node from activityViews.
     */
    final RootViewNode getActivityView(Activity activity) {
        scheduler.checkActivity(activity);
        scheduler.assertMainThread();
        RootViewNode view = activityViews.get(activity);
        if (view != null) {
            return view;
        }
        view = RootViewNode.create(activity, getActivityActions(activity), matchTree, viewManager);
        activityViews.put(activity, view);
        return view;
    }

    /**
     * Same get-or-create pattern keyed by FragmentRef; activity and topLevel are only used when
     * the node is first built.
     */
    RootViewNode getFragmentView(Activity activity, FragmentRef fr, View topLevel) {
        scheduler.assertMainThread();
        RootViewNode view = fragmentViews.get(fr);
        if (view != null) {
            return view;
        }
        view = RootViewNode.create(fr, activity, topLevel, getFragmentActions(activity, fr), matchTree, viewManager);
        fragmentViews.put(fr, view);
        return view;
    }

    /**
     * Keyed by the object itself; root and layoutId matter only on the first call for that object.
     */
    RootViewNode getObjectView(Object obj, View root, Integer layoutId) {
        scheduler.assertMainThread();
        RootViewNode view = objectViews.get(obj);
        if (view != null) {
            return view;
        }
        view = RootViewNode.create(obj, root, layoutId, getObjectActions(obj, layoutId), matchTree, viewManager);
        objectViews.put(obj, view);
        return view;
    }

    /**
     * Descriptor lists are cached apart from the trees, so a list made here is reused by the tree
     * built later for the same activity. The map is keyed on the activity's class, with null as
     * the second class.
     */
    final List<AttributeMap> getActivityActions(Activity activity) {
        scheduler.checkActivity(activity);
        scheduler.assertMainThread();
        List<AttributeMap> actions = activityViews.getActions(activity);
        if (actions != null) {
            return actions;
        }
        AttributeMap map = PropertyCache.create(strings[1], activity.getClass(), null);
        actions = new ActivityActionList(this, map);
        activityViews.putActions(activity, actions);
        return actions;
    }

    /**
     * Unlike the activity case, the map takes both the fragment's class and the host activity's
     * class.
     */
    List<AttributeMap> getFragmentActions(Activity activityContext, FragmentRef fr) {
        scheduler.assertMainThread();
        List<AttributeMap> actions = fragmentViews.getActions(fr);
        if (actions != null) {
            return actions;
        }
        AttributeMap map = PropertyCache.create(strings[0], fr.getFragment().getClass(), activityContext.getClass());
        actions = new FragmentActionList(this, map);
        fragmentViews.putActions(fr, actions);
        return actions;
    }

    /**
     * Calls PropertyCache.getOrCreate with the layout id, where the activity and fragment variants
     * call create.
     */
    List<AttributeMap> getObjectActions(Object obj, Integer layoutId) {
        scheduler.assertMainThread();
        List<AttributeMap> actions = objectViews.getActions(obj);
        if (actions != null) {
            return actions;
        }
        AttributeMap map = PropertyCache.getOrCreate(strings[2], obj.getClass(), null, layoutId);
        actions = new ObjectActionList(this, map);
        objectViews.putActions(obj, actions);
        return actions;
    }

    /**
     * Returns the fragment of every FragmentRef currently in fragmentViews; an empty map gives an
     * empty list.
     */
    public List<Object> getFragmentObjects() {
        List<Object> result = new ArrayList<>();
        for (FragmentRef fr : fragmentViews.keys()) {
            result.add(fr.getFragment());
        }
        return result;
    }

    /**
     * Order is activities, then fragments, then objects, and each call returns a new list.
     */
    final List<RootViewNode> getAllViews() {
        List<RootViewNode> result = new ArrayList<>();
        result.addAll(activityViews.values());
        result.addAll(fragmentViews.values());
        result.addAll(objectViews.values());
        return result;
    }

    /**
     * The steps run in this order: pending scheduler work is flushed, the capture-queued flag is
     * cleared, a clearing refresh is scheduled, and then the state handler is told.
     */
    final void reloadAll() {
        scheduler.flush();
        eventReporter.captureQueued = false;
        postRefresh(true);
        viewManager.stateBinder.handler.onStateChanged();
    }

    final void scheduleCheck() {
        scheduler.post(new ViewFlushTask(this));
    }

    /**
     * The session id is set before parsing, so it changes even when parsing fails. A JSONException
     * from the change array or any entry is logged and nothing reaches the ImageLoader, but the
     * reporter is still flushed.
     */
    void applyConfig(Activity activity, JSONObject rawConfig) {
        scheduler.checkActivity(activity);
        scheduler.assertMainThread();
        eventReporter.setSessionId(rawConfig.optString(strings[3]));
        try {
            List<VisualChange> configs = VisualChange.parse(rawConfig.getJSONArray(strings[5]));
            // The match tree's first generation is read now and given to StyleUpdateTask together
            // with the parsed changes.
            Integer styleVersion = matchTree.getFirstGeneration();
            imageLoader.loadUris(configs, new StyleUpdateTask(this, styleVersion, configs));
        } catch (JSONException e) {
            Logger.error(TAG, strings[4], e);
        }
        eventReporter.flush();
    }

    void applyConfigChange(JSONObject rawConfig) {
        eventReporter.reportConfig(rawConfig);
    }

    /**
     * A null observer skips the layout and scroll listeners, and a null view skips attach; the
     * reporter is flushed in either case.
     */
    void attachListeners(RootViewNode view, View attachTo) {
        scheduler.assertMainThread();
        ViewTreeObserver obs = attachTo.getViewTreeObserver();
        if (obs != null) {
            obs.addOnGlobalLayoutListener(new GlobalLayoutForwarder(this));
            obs.addOnScrollChangedListener(new ScrollListener(this));
        }
        if (view != null) {
            view.attach(matchTree);
        }
        eventReporter.flush();
    }

    /**
     * Runs the task at once on the calling thread, not through the scheduler.
     */
    final void flushEvents() {
        new SchedulerPostTask(eventReporter, scheduler).run();
    }

    final void onActivityResumed(Activity activity) {
        scheduler.checkResumed(activity);
        scheduler.schedule(new ViewFlushTask(this));
    }

    /**
     * Only the descriptors already cached for the activity are removed from the TestManager; the
     * tree and the list stay in activityViews.
     */
    void removeActivityViews(Activity activity) {
        List<AttributeMap> maps = activityViews.getActions(activity);
        if (maps != null) {
            testManager.removeViews(maps);
        }
    }

    /**
     * Hands the destroyed activity to the scheduler's trackActivity; no cache entry is removed
     * here.
     */
    final void onActivityDestroyed(Activity activity) {
        scheduler.trackActivity(activity);
    }

    /**
     * Example: with filtering off, the stored value is true for any activity.
     */
    void trackVisibility(Object obj, Activity activity) {
        visibilityFlags.put(obj, isTrackable(activity));
    }

    void removeObjectViews(Object obj) {
        List<AttributeMap> maps = objectViews.getActions(obj);
        if (maps != null) {
            testManager.removeViews(maps);
        }
    }

    final void registerObjectView(Object obj, View root, Integer layoutId) {
        scheduler.post(new FragmentViewTask(this, obj, root, layoutId));
    }

    void removeObjectActions(Object obj) {
        List<AttributeMap> maps = objectViews.getActions(obj);
        if (maps != null) {
            testManager.removeViews(maps);
        }
    }

    void registerFragmentView(FragmentRef fr, View topLevel) {
        scheduler.schedule(new RegisterFragmentTask(this, fr, topLevel));
    }

    /**
     * Test views are removed at once, while the fragment's own removal is queued as a task.
     */
    void removeFragment(FragmentRef fr) {
        List<AttributeMap> maps = fragmentViews.getActions(fr);
        if (maps != null) {
            testManager.removeViews(maps);
        }
        scheduler.schedule(new RemoveFragmentTask(this, fr));
    }

    // With filtering on, only explicitly enabled activities are tracked
    boolean isTrackable(Activity activity) {
        // Example: with filterEnabled false the result is true without calling ContextUtils; with
        // it true the result is whatever isExplicitlyEnabled returns.
        return !filterEnabled || ContextUtils.isExplicitlyEnabled(activity);
    }

    /**
     * Filled once in the static initializer and read only by index.
     */
    private static final String[] strings;
    static {
        int index = 0;
        String[] decoded = new String[6];
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        strings = decoded;
    }

    // Stored strings are XOR-scrambled with a repeating five-value key
    private static String unscramble(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: i = 7 gives 7 % 5 = 2, which selects the
            // third key.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 102;
                    break;
            }
            // XOR with the same key twice returns the input, so running this routine on its own
            // output gives back what went in.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the JVM's canonical instance for equal content.
        return new String(chars).intern();
    }
}
