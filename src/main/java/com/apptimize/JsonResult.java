/*
 * A JsonSource that simply returns the JSONObject it was built with.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonResult extends JsonSource {
    private JSONObject json;

    JsonResult(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return this.json;
    }
}
