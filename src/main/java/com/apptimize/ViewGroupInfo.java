/*
 * Puts a view group's child count and scroll position into a new JSON object; a JSONException from
 * put is passed to the caller.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

final class ViewGroupInfo {
    private ViewGroupInfo() {
    }

    static JSONObject describe(ViewGroup group) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("childCount", group.getChildCount());
        json.put("scrollX", group.getScrollX());
        json.put("scrollY", group.getScrollY());
        return json;
    }
}
