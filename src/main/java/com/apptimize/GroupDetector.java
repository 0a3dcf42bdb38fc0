/*
 * Decides whether a view is a collection view that is not an AdapterView by walking its class
 * chain and comparing each simple class name with a fixed list. Subclasses and library variants
 * with the same simple name match.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Recognises collection views that are not AdapterViews (recycler views and view pagers).
 */
public class GroupDetector {
    private static final String[] GROUP_CLASSES = {"RecyclerView", "ViewPager", "ViewPager2"};
    public GroupDetector(SdkContext callbacks) {
    }

    public static boolean isGroup(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        // Walking up through superclasses lets a custom subclass of a RecyclerView match as well.
        for (Class<?> cls = view.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (String name : GROUP_CLASSES) {
                if (cls.getSimpleName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
