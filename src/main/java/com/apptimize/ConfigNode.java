package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of a metadata document (the v4 {@link Experiment} or the v3 {@link ExperimentDefinition}).
 */
public abstract class ConfigNode {

    public abstract JSONObject toJson() throws JSONException;

    public abstract int getRevision();

    public abstract List<String> getLabels();

    public abstract List<VisualChange> getConfigs();
}
