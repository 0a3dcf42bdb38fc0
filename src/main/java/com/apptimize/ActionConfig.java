package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A config that carries an action to run when its variant is recorded. */
public class ActionConfig extends Config {
    static final String ACTION = "action";

    private final VisualChange action;

    public ActionConfig(VisualChange action) {
        this.action = action;
    }

    public VisualChange getAction() {
        return action;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(ACTION, action.toJson());
    }

    @Override
    public void addStyles(List<VisualChange> styles) {
        styles.add(action);
    }
}
