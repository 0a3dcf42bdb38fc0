/*
 * Holds one visual change of a variant container as a leaf tree node, read from and written to a
 * JSON object under a single "style" entry. Visitors reach it through the visitor's own overload
 * for this type.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual change that a variant container applies on top of its variants.
 */
public class StyleOverride implements TreeNode {
    static final String STYLE = "style";

    private final VisualChange style;

    StyleOverride(VisualChange style) {
        this.style = style;
    }

    /**
     * The "style" entry must be present and be an object, since getJSONObject throws JSONException
     * otherwise.
     */
    public static StyleOverride fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        return new StyleOverride(VisualChange.fromJson(json.getJSONObject(STYLE)));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(STYLE, style.toJson());
    }

    public VisualChange getStyle() {
        return style;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    /**
     * A style override has no nested nodes, so tree walks stop here.
     */
    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
