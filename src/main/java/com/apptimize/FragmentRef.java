package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * A fragment of any fragment library, compared by identity.
 */
public final class FragmentRef {
    private final Object fragment;

    public FragmentRef(Object fragment) {
        this.fragment = fragment;
    }

    public Object getFragment() {
        return fragment;
    }

    /**
     * The fragment's root view, read through its public {@code getView()}; null if it has none.
     */
    View getView() {
        try {
            Method method = fragment.getClass().getMethod("getView");
            Object view = method.invoke(fragment);
            return view instanceof View ? (View) view : null;
        } catch (ReflectiveOperationException e) {
            Logger.debug(ViewEditor.TAG, fragment, e);
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FragmentRef && ((FragmentRef) other).fragment == fragment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fragment);
    }
}
