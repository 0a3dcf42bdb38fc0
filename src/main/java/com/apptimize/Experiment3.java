package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment3 implements Identifiable, VariantProvider, TreeNode {

    private Targeting config;
    private Schedule settings;
    private List<? extends Action> actions;
    private String type;
    private Long experimentId;
    private String name;
    private Long limit;
    private Long seed;
    private String description;

    public Experiment3(final Targeting config, final Schedule settings, String type,
                       Long id, Long limit, String name, Long seed, String description,
                       List<? extends Action> actions) {
        this.config = config;
        this.settings = settings;
        this.experimentId = id;
        this.type = type;
        this.limit = limit;
        this.name = name;
        this.seed = seed;
        this.description = description;
        this.actions = actions;
        for (Action action : actions) {
            if (action instanceof BucketedAction) {
                for (Object item : ((BucketedAction) action).getBucketing().items) {
                    ((BucketedAction.Bucket) item).setSeed(this.seed);
                }
            }
        }
    }

    /**
     * @exclude
     */
    public static Experiment3 fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        Targeting variants = Targeting.fromJson(json, callbacks);
        Schedule settings = Schedule.fromJson(json, callbacks);

        Long experimentId = json.optLong(keys[12], -1);
        if (experimentId == -1) {
            experimentId = null;
        }

        String name = json.optString(keys[15]);
        if (name == null || "".equals(name)) {
            name = keys[9];
        }

        Long limit = json.optLong(keys[14], -1);
        if (limit == -1) {
            limit = null;
        }

        String description = json.optString(keys[8]);
        if (description == null || "".equals(description)) {
            description = null;
        }

        Long seed = json.optLong(keys[10], -1);
        if (seed == -1) {
            seed = null;
        }

        String type = json.optString(keys[13]);
        if (type == null || "".equals(type)) {
            type = null;
        }

        List<Action> actions = new ArrayList<Action>();
        addActions(actions, json, keys[16], callbacks);
        addActions(actions, json, keys[11], callbacks);
        return new Experiment3(variants, settings, type, experimentId, limit, name, seed, description, actions);
    }

    private static void addActions(List<Action> actions, JSONObject json, String arrayName, SdkContext callbacks) throws JSONException {
        JSONArray gotoActionsJson = json.optJSONArray(arrayName);
        if (gotoActionsJson == null) {
            return;
        }

        for (int i = 0; i < gotoActionsJson.length(); i++) {
            JSONObject gotoJson = gotoActionsJson.getJSONObject(i);
            Action action = Action.fromJson(gotoJson, callbacks);
            actions.add(action);
        }
    }

    /**
     * @exclude
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        config.writeTo(result);
        settings.writeTo(result);
        if (experimentId != null) {
            result.put(keys[7], experimentId.longValue());
        }

        if (!name.equals(keys[4])) {
            result.put(keys[1], name);
        }

        if (limit != null) {
            result.put(keys[5], limit.longValue());
        }

        if (description != null) {
            result.put(keys[3], description);
        }

        if (seed != null) {
            result.put(keys[0], seed.longValue());
        }

        if (type != null) {
            result.put(keys[6], type);
        }

        if (!actions.isEmpty()) {
            JSONArray actionsJson = new JSONArray();
            for (Action action : actions) {
                actionsJson.put(action.toJson());
            }
            result.put(keys[2], actionsJson);
        }
        return result;
    }

    /**
     * @exclude
     */
    @Override
    public List<TargetingRule> getActiveVariants() {
        return config.getRules();
    }

    /**
     * @exclude
     */
    @Override
    public List<TargetingRule> getInactiveVariants() {
        return settings.getRules();
    }

    public List<? extends Action> getActions() {
        return actions;
    }

    public String getType() {
        if (type != null && !"".equals(type)) {
            return type;
        }
        if (seed == null) {
            return keys[18];
        }
        return keys[17];
    }

    public Boolean isControl() {
        return keys[19].equals(getType());
    }

    public Boolean isHoldout() {
        return keys[20].equals(getType());
    }

    public String getName() {
        return name;
    }

    public Long getLimit() {
        return limit;
    }

    public Long getExperimentId() {
        return experimentId;
    }

    @Override
    public Long getId() {
        return experimentId;
    }

    @Override
    public Long getSeed() {
        return seed;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @exclude
     */
    @Override
    public JSONArray toConfigsJson(EvaluationContext context) {
        Collection<TargetingRule> newConfigs = TargetingRule.filterMatching(this.getActiveVariants(), context);
        return TargetingRule.toJsonArrayFor(newConfigs, context);
    }

    /**
     * @exclude
     */
    @Override
    public JSONArray toSettingsJson(EvaluationContext context) {
        Collection<TargetingRule> newConfigs = TargetingRule.filterNotMatching(this.getInactiveVariants(), context);
        return TargetingRule.toJsonArrayFor(newConfigs, context);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(new ArrayList<TreeNode>(getActions()));
    }

    private static final String[] keys;

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        keys = decoded;
    }

    // Removes the XOR mask from a string table entry
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 10;
                break;

            case 1:
                mask = 68;
                break;

            case 2:
                mask = 106;
                break;

            case 3:
                mask = 86;
                break;

            default:
                mask = 99;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
