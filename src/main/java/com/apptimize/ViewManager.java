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
     * @param resolver  resolver that caches getter methods for
     *                             bindings
     * @param scheduler      scheduler for the main thread
     * @param dispatcher           callback dispatcher
     * @param callbacks   callbacks used to report issues
     */
    public ViewManager(final ClassLoader loader, final ViewBindingResolver resolver, final MainThreadScheduler scheduler, final CallbackDispatcher dispatcher, final SdkContext callbacks)
    {
        final boolean previous = debugEnabled;
        viewNodes = new WeakHashMap();
        bindingResolver = resolver;
        this.scheduler = scheduler;
        this.eventSink = dispatcher;
        adapterBinder = new AdapterBinder(this, callbacks);
        groupDetector = new GroupDetector(callbacks);
        stateBinder = new StateBinder(this);
        containerBinder = new ContainerBinder(this);
        adapterTracker = new AdapterTracker(this, loader, callbacks);
        this.callbacks = callbacks;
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
            return !otherViewClass.isInstance(view);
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
     * @param view the view to bind
     * @param parent the configuration for the view
     * @param depth the depth passed to the node
     */
    public ViewNode bindView(final View view, final ViewNode parent, final Integer depth)
    {
        final boolean debug = debugEnabled;

        adapterTracker.observe(view);

        ViewNode node = getNode(view);

        if (node == null)
        {
            if (view instanceof AdapterView)
            {
                node = new AdapterViewNode((AdapterView)view, parent, depth, this);
                adapterBinder.bind((AdapterView)view, (AdapterViewNode)node);
                if (!debug) {
                    putNode(view, node);
                    node.initialize();
                    return node;
                }
            }
            if (GroupDetector.isGroup(view))
            {
                node = new GroupViewNode((ViewGroup)view, parent, depth, this);
                if (!debug) {
                    putNode(view, node);
                    node.initialize();
                    return node;
                }
            }
            if (AdapterTracker.isTracked(view))
            {
                node = new TrackedViewNode(view, parent, depth, this);
                if (!debug) {
                    putNode(view, node);
                    node.initialize();
                    return node;
                }
            }

            node = new ViewTracker(view, parent, depth, this);

            putNode(view, node);
            node.initialize();
            return node;
        }

        node.update(parent, depth);
        return node;
    }


    /**
     * Returns a {@link RecordViewNode} for the view, reusing an existing one
     * and creating, storing and initializing a new one otherwise.
     *
     * @param view the view to bind
     * @param parent the configuration for the view
     * @param depth the depth passed to the node
     * @return the destination view state.
     */
    public ViewNode bindViewRecord(final View view, final ViewNode parent, final Integer depth)
    {
        ViewNode node = getNode(view);
        // return existing RecordViewNode state
        if (node != null && node instanceof RecordViewNode)
        {
            node.update(parent, null);
            ((RecordViewNode)node).setDepth(depth);
            return node;
        }

        if (view instanceof AdapterView || GroupDetector.isGroup(view))
        {
            callbacks.getIssueReporter().report(EventKind.RECORD_ON_COLLECTION_VIEW);
        }

        node = new RecordViewNode(view, parent, depth, this);
        putNode(view, node);
        node.initialize();

        return node;
    }


    ////// Attributes and State //////

    /**
     * Associates each view with its node. Keys are weak, so an entry goes
     * away together with its view.
     */
    private final Map<View, ViewNode> viewNodes;

    /**
     * Stores the node for a view.
     */
    public synchronized void putNode(View view, ViewNode node)
    {
        viewNodes.put(view, node);
    }

    /**
     * Returns a previous view state if it exists.
     */
    public synchronized ViewNode getNode(View view)
    {
        return viewNodes.get(view);
    }

    /**
     * Returns the nodes of all views still alive.
     */
    public synchronized java.util.List<ViewNode> getNodes()
    {
        return new java.util.ArrayList<ViewNode>(viewNodes.values());
    }


    ////// Delegate Accessors //////


    public ViewBindingResolver getBindingResolver()
    {
        return bindingResolver;
    }

    public MainThreadScheduler getScheduler()
    {
        return scheduler;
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
    private final ViewBindingResolver bindingResolver;

    /**
     * The scheduler for the main thread.
     */
    private final MainThreadScheduler scheduler;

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
    private final SdkContext callbacks;

    /**
     * When set, bindView stores only the default node type.
     */
    public static boolean debugEnabled;

}
