package com.apptimize;

import android.view.View;

/**
 * Hears when a fragment's view is created and when the fragment goes away.
 */
public interface ViewEventListener {
    void onViewAction(FragmentRef fragment, View view);

    void onAction(FragmentRef fragment);
}
