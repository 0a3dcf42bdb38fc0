package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a view that the tree does not describe otherwise: its id and resource name and its content description.
 */
class ViewDetailsJson extends JSONObject {
    ViewDetailsJson(ViewTracker node, View view) {
        try {
            put("id", view.getId());
            if (view.getId() != View.NO_ID && view.getResources() != null) {
                put("resourceName", view.getResources().getResourceEntryName(view.getId()));
            }
            if (view.getContentDescription() != null) {
                put("contentDescription", view.getContentDescription().toString());
            }
        } catch (JSONException | Resources.NotFoundException e) {
            Logger.debug(ViewTracker.LOG_TAG, view, e);
        }
    }
}
