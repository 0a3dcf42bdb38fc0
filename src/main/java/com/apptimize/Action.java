package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an experiment does: it sends the user to a variant container ({@link ExperimentData}).
 * A {@link BucketedAction} splits the users into buckets, each with its own container.
 */
public class Action implements TreeNode {
    static final String TARGET = "target";

    private final ExperimentData target;

    Action(ExperimentData target) {
        this.target = target;
    }

    public static Action fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        if (json.has(BucketedAction.BUCKETS)) {
            return BucketedAction.fromJson(json, callbacks);
        }
        return new Action(ExperimentData.fromJson(json.getJSONObject(TARGET), callbacks));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(TARGET, target.toJson());
    }

    @Override
    public boolean accept(Visitor visitor) {
        return true;
    }

    @Override
    public List<TreeNode> getChildren() {
        List<TreeNode> children = new ArrayList<TreeNode>();
        if (target != null) {
            children.add(target);
        }
        return Collections.unmodifiableList(children);
    }
}
