/*
 * Wraps a StateListDrawable. When a drawable is requested, it can merge in selected states from
 * the image it replaces.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A state list image. The states listed in {@code keep} are taken over from the value it replaces.
 */
public class StateListValue extends ImageValue {
    private final StateListDrawable drawable;
    private final List<int[]> keep;

    public StateListValue(DrawableCache cache, StateListDrawable drawable, List<int[]> keep) {
        this.drawable = drawable;
        this.keep = keep == null ? new ArrayList<int[]>() : keep;
    }

    public int getStateCount() {
        return drawable.getStateCount();
    }

    public int[] getStates(int index) {
        return drawable.getStateSet(index);
    }

    public Drawable getDrawable(int index) {
        return drawable.getStateDrawable(index);
    }

    @Override
    protected Drawable[] getDrawables() {
        // Slot 0 holds the whole list and slots 1..n hold the per-state drawables, so two states
        // give three entries.
        Drawable[] result = new Drawable[getStateCount() + 1];
        result[0] = drawable;
        for (int i = 0; i < getStateCount(); i++) {
            result[i + 1] = getDrawable(i);
        }
        return result;
    }

    @Override
    public Drawable toDrawable(ImageValue previous) {
        // Merging needs both a non-empty keep list and a previous StateListValue; otherwise the
        // wrapped drawable itself is returned.
        if (keep.isEmpty() || !(previous instanceof StateListValue)) {
            return drawable;
        }
        StateListValue old = (StateListValue) previous;
        StateListDrawable result = new StateListDrawable();
        // New states are added first. Since a StateListDrawable picks the first matching state,
        // kept old states apply only where no new one matches.
        for (int i = 0; i < getStateCount(); i++) {
            result.addState(getStates(i), getDrawable(i));
        }
        for (int[] states : keep) {
            for (int i = 0; i < old.getStateCount(); i++) {
                // A kept set is copied only when the old value has an identical set. Only the
                // first match is used, and sets with no match are skipped.
                if (Arrays.equals(states, old.getStates(i))) {
                    result.addState(states, old.getDrawable(i));
                    break;
                }
            }
        }
        return result;
    }
}
