/*
 * Reads a view's drawn offset, and its transform and visibility values, into a Point or a
 * JSONObject.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

final class ViewGeometry {
    private ViewGeometry() {
    }

    /**
     * Offset of the drawn view from its layout position: its translation, less its parent's scroll.
     */
    static Point getOffset(View view) {
        // Translations are floats and are rounded, so 10.4 gives 10 and 10.5 gives 11.
        int x = Math.round(view.getTranslationX());
        int y = Math.round(view.getTranslationY());
        // Example: a translation of 10 under a parent scrolled 30 to the right gives x = -20. A
        // parent that is not a View leaves the translation as it is.
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            x -= parent.getScrollX();
            y -= parent.getScrollY();
        }
        return new Point(x, y);
    }

    static JSONObject describe(View view) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("alpha", view.getAlpha());
        json.put("rotation", view.getRotation());
        json.put("scaleX", view.getScaleX());
        json.put("scaleY", view.getScaleY());
        json.put("visibility", view.getVisibility());
        return json;
    }
}
