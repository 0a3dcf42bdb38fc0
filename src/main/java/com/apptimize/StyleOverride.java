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

    private final Config3 style;

    StyleOverride(Config3 style) {
        this.style = style;
    }

    public static StyleOverride fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        return new StyleOverride(Config3.fromJson(json.getJSONObject(STYLE)));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(STYLE, style.toJson());
    }

    public Config3 getStyle() {
        return style;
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
