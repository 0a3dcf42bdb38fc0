package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Receives lifecycle notifications for view owners and their views.
 */
public interface ViewLifecycleListener
{
    /**
     * Called when a view is attached to its owner.
     *
     * @param owner the owner of the view
     * @param view the view that was attached
     */
    void onViewAttached(final Object owner, final View view);

    /**
     * Called when the view has been bound.
     *
     * @param view the bound view
     */
    void onViewBound(final Object view);

    /**
     * Called when the view was resumed.
     *
     * @param view the resumed view
     */
    void onViewResumed(final Object view);

    /**
     * Called when the view is detached.
     *
     * @param view the detached view
     */
    void onViewDetached(final Object view);

    /**
     * Called when an activity is bound to the view.
     *
     * @param view     the view associated with the activity
     * @param activity the activity being bound
     */
    void onActivityBound(final Object view, final Activity activity);
}
