package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a {@link ViewNode} for each view and creates a node of the fitting
 * type when a view is bound for the first time.
 *
 * <p>Also holds the binding registry, the main thread scheduler, the
 * callback dispatcher and the helpers that work on views; the helpers get a
 * reference back to this class.</p>
 *
 * @see ViewBindingResolver
 * @see TrackedViewNode
 * @see ViewTracker
 * @see RecordViewNode
 * @see AdapterViewNode
 * @see AdapterTracker
 */
public class ViewManager
{
    private static final String[] STRINGS;
    static
    {
        final String[] strings = new String[2];
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode:
        while (true)
        {
            final int currentCase = nextCase;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int pos = 0;
            final int limit = length;
            int state;
            if (length == 1)
            {
                state = 0;
            }
            else
            {
                state = 1;
            }
            while (true)
            {
                if (state == 0)
                {
                    int at = pos;
                    while (true)
                    {
                        final char ch = chars[at];
                        int key;
                        switch (pos % 5)
                        {
                            case 0:
                                key = 33;
                                break;
                            case 1:
                                key = 106;
                                break;
                            case 2:
                                key = 114;
                                break;
                            case 3:
                                key = 88;
                                break;
                            default:
                                key = 33;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    final String decoded = new String(chars).intern();
                    switch (currentCase)
                    {
                        case 0:
                            strings[index] = decoded;
                            STRINGS = strings;
                            break decode;
                        default:
                            strings[index] = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Constructs the ViewManager and its helpers.
     *
     * <p>The helpers are instantiated with a reference back to {@code this}.
     * When {@link RuntimeFlags#debugEnabled} is set, {@link #debugEnabled}
     * is toggled.</p>
     *
     * @param loader               class loader passed to {@link AdapterTracker}
     * @param valueBindingManager  resolver that caches getter methods for
     *                             bindings
     * @param schedMainThread      scheduler for the main thread
     * @param dispatcher           callback dispatcher
     * @param analyticsCallbacks   callbacks used to report issues
     */
    public ViewManager(final ClassLoader loader, final ViewBindingResolver valueBindingManager, final MainThreadScheduler schedMainThread, final CallbackDispatcher dispatcher, final SdkContext analyticsCallbacks)
    {
        final boolean previous = debugEnabled;
        viewStates = new WeakHashMap();
        hookRegistry = valueBindingManager;
        this.config = schedMainThread;
        this.eventSink = dispatcher;
        adapterBinder = new AdapterBinder(this, analyticsCallbacks);
        groupDetector = new GroupDetector(analyticsCallbacks);
        stateBinder = new StateBinder(this);
        containerBinder = new ContainerBinder(this);
        adapterTracker = new AdapterTracker(this, loader, analyticsCallbacks);
        this.analytics = analyticsCallbacks;
        if (RuntimeFlags.debugEnabled)
        {
            debugEnabled = !previous;
        }
    }


    /**
     * Returns whether the specified view is not an instance of the class
     * whose name is stored in this class; true when that class can't be loaded.
     * @param view the view to perform the check on
     */
    public boolean isForeignView(View view)
    {
        try
        {
            Class otherViewClass = Class.forName(STRINGS[1]);
            boolean isForeign = !otherViewClass.isInstance(view);
            return isForeign;
        }
        catch (ClassNotFoundException e)
        {
            Logger.errorWithCause(TAG, STRINGS[0], e);
            return true;
        }
    }


    ////// Event Recording //////


    /**
     * Returns the node for the view. An existing node is updated; otherwise a
     * node of the fitting type is created, stored and initialized.
     *
     * @param theView the view to bind
     * @param propertyStates the configuration for the view
     * @param depth the depth passed to the node
     */
    public ViewNode bindView(final View theView, final ViewNode propertyStates, final Integer depth)
    {
        final boolean debug = debugEnabled;

        adapterTracker.observe(theView);

        ViewNode theState = getState(theView);

        if (theState == null)
        {
            if (theView instanceof AdapterView)
            {
                theState = new AdapterViewNode((AdapterView)theView, propertyStates, depth, this);
                adapterBinder.bind((AdapterView)theView, (AdapterViewNode)theState);
                if (!debug) {
                    putState(theView, theState);
                    theState.initialize();
                    return theState;
                }
            }
            if (GroupDetector.isGroup(theView))
            {
                theState = new GroupViewNode((ViewGroup)theView, propertyStates, depth, this);
                if (!debug) {
                    putState(theView, theState);
                    theState.initialize();
                    return theState;
                }
            }
            if (AdapterTracker.isTracked(theView))
            {
                theState = new TrackedViewNode(theView, propertyStates, depth, this);
                if (!debug) {
                    putState(theView, theState);
                    theState.initialize();
                    return theState;
                }
            }

            theState = new ViewTracker(theView, propertyStates, depth, this);

            putState(theView, theState);
            theState.initialize();
            return theState;
        }

        theState.update(propertyStates, depth);
        return theState;
    }


    /**
     * Returns a {@link RecordViewNode} for the view, reusing an existing one
     * and creating, storing and initializing a new one otherwise.
     *
     * @param theView the view to bind
     * @param propertyStates the configuration for the view
     * @param depth the depth passed to the node
     * @return the destination view state.
     */
    public ViewNode bindViewRecord(final View theView, final ViewNode propertyStates, final Integer depth)
    {
        ViewNode theState = getState(theView);
        // return existing RecordViewNode state
        if (theState != null && theState instanceof RecordViewNode)
        {
            theState.update(propertyStates, null);
            ((RecordViewNode)theState).setDepth(depth);
            return theState;
        }

        if (theView instanceof AdapterView || GroupDetector.isGroup(theView))
        {
            analytics.getIssueReporter().report(EventKind.RECORD_ON_COLLECTION_VIEW);
        }

        theState = new RecordViewNode(theView, propertyStates, depth, this);
        putState(theView, theState);
        theState.initialize();

        return theState;
    }


    ////// Attributes and State //////

    /**
     * Associates each view with its node. Keys are weak, so an entry goes
     * away together with its view.
     */
    private final Map<View, ViewNode> viewStates;

    /**
     * Stores the node for a view.
     */
    public synchronized void putState(View theView, ViewNode theState)
    {
        viewStates.put(theView, theState);
    }

    /**
     * Returns a previous view state if it exists.
     */
    public synchronized ViewNode getState(View theView)
    {
        return viewStates.get(theView);
    }

    /**
     * Returns the nodes of all views still alive.
     */
    public synchronized java.util.List<ViewNode> getStates()
    {
        return new java.util.ArrayList<ViewNode>(viewStates.values());
    }


    ////// Delegate Accessors //////


    public ViewBindingResolver getHookRegistry()
    {
        return hookRegistry;
    }

    public MainThreadScheduler getConfig()
    {
        return config;
    }

    public CallbackDispatcher getEventSink()
    {
        return eventSink;
    }

    public AdapterTracker getAdapterTracker()
    {
        return adapterTracker;
    }


    ////// Private //////

    /**
     * Logging tag for this class, derived from its simple class name.
     */
    private static final String TAG = ViewManager.class.getSimpleName();

    /**
     * The binding registry.
     */
    private final ViewBindingResolver hookRegistry;

    /**
     * The scheduler for the main thread.
     */
    private final MainThreadScheduler config;

    /**
     * The callback dispatcher.
     */
    private final CallbackDispatcher eventSink;

    /**
     * Binds adapter views to their nodes.
     */
    private final AdapterBinder adapterBinder;

    /**
     * Detector for view groups that get a {@link GroupViewNode}.
     */
    private final GroupDetector groupDetector;

    final StateBinder stateBinder;

    private final ContainerBinder containerBinder;

    /**
     * Observes bound views and decides which get a {@link TrackedViewNode}.
     */
    private final AdapterTracker adapterTracker;

    /**
     * Callbacks through which issues are reported.
     */
    private final SdkContext analytics;

    /**
     * When set, bindView stores only the default node type.
     */
    public static boolean debugEnabled;

}
