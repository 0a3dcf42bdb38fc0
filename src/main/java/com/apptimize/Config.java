package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One setting of a variant (a variable value, or a visual change). A leaf of the metadata tree.
 */
public abstract class Config implements TreeNode {
    static final String NAME = "name";

    public static boolean debug;

    public static Config parse(JSONObject json, SdkContext environment) throws JSONException {
        if (json.has(ActionConfig.ACTION)) {
            return new ActionConfig(VisualChange.fromJson(json.getJSONObject(ActionConfig.ACTION)));
        }
        return new ConfigValue(json.getString(NAME), json);
    }

    /** The name as it is shown in log messages. */
    public static String formatName(String name) {
        return "\"" + name + "\"";
    }

    public abstract JSONObject toJson() throws JSONException;

    /** Adds the visual changes (VisualChange) that this setting carries; a plain value carries none. */
    public void addStyles(List<VisualChange> styles) {
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
