package com.apptimize;

import android.view.View;

/**
 * Hears when a fragment's view is created and when the fragment goes away.
 */
public interface ViewEventListener {
    void onFragmentViewCreated(FragmentRef fragment, View view);

    void onFragmentGone(FragmentRef fragment);
}
