/*
 * Turns a test's JSON into a definition and back: targeting and schedule rules, optional id,
 * limit, seed, description and type, and actions drawn from two arrays. The constructor hands the
 * seed to every bucket of every bucketed action, so bucketing depends on the test's seed. The JSON
 * key names come from the keys table, decoded once during class initialization. As a rule
 * provider, the definition reports its targeting rules as active and its schedule rules as
 * inactive, and filters each against an evaluation context when configs or settings are built.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDefinition implements Identifiable, RuleProvider, TreeNode {

    private Targeting targeting;
    private Schedule schedule;
    private List<? extends Action> actions;
    private String type;
    private Long experimentId;
    private String name;
    private Long limit;
    private Long seed;
    private String description;

    public TestDefinition(final Targeting targeting, final Schedule schedule, String type,
                       Long id, Long limit, String name, Long seed, String description,
                       List<? extends Action> actions) {
        this.targeting = targeting;
        this.schedule = schedule;
        this.experimentId = id;
        this.type = type;
        this.limit = limit;
        this.name = name;
        this.seed = seed;
        this.description = description;
        this.actions = actions;
        // Each bucket of a bucketed action receives this test's seed, which may be null. Actions
        // of other kinds are left as they are.
        for (Action action : actions) {
            if (action instanceof BucketedAction) {
                for (BucketedAction.Bucket bucket : ((BucketedAction) action).getBucketing().items) {
                    bucket.setSeed(this.seed);
                }
            }
        }
    }

    /**
     * @exclude
     */
    public static TestDefinition fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        Targeting targeting = Targeting.fromJson(json, callbacks);
        Schedule schedule = Schedule.fromJson(json, callbacks);

        // optLong returns -1 both when the key is missing and when it cannot be read as a number,
        // and -1 is then turned into null. A stored value of -1 is therefore read as absent too.
        // The same holds for limit and seed below.
        Long experimentId = json.optLong(keys[12], -1);
        if (experimentId == -1) {
            experimentId = null;
        }

        // An empty name falls back to the default at keys[9], so fromJson never yields an empty
        // name.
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
        // Actions from the array at keys[16] come first, followed by those from the array at
        // keys[11], and this order is kept in getActions and getChildren.
        addActions(actions, json, keys[16], callbacks);
        addActions(actions, json, keys[11], callbacks);
        return new TestDefinition(targeting, schedule, type, experimentId, limit, name, seed, description, actions);
    }

    private static void addActions(List<Action> actions, JSONObject json, String arrayName, SdkContext callbacks) throws JSONException {
        JSONArray actionsJson = json.optJSONArray(arrayName);
        // A missing action array adds nothing. An element that is not an object throws
        // JSONException from getJSONObject.
        if (actionsJson == null) {
            return;
        }

        for (int i = 0; i < actionsJson.length(); i++) {
            JSONObject actionJson = actionsJson.getJSONObject(i);
            Action action = Action.fromJson(actionJson, callbacks);
            actions.add(action);
        }
    }

    /**
     * @exclude
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        targeting.writeTo(result);
        schedule.writeTo(result);
        if (experimentId != null) {
            result.put(keys[7], experimentId.longValue());
        }

        // The name is written only when it differs from keys[4], so a definition carrying that
        // name leaves the entry out.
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

        // An empty action list writes no array, matching addActions, which treats a missing array
        // as no actions.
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
    public List<TargetingRule> getActiveRules() {
        return targeting.getRules();
    }

    /**
     * @exclude
     */
    @Override
    public List<TargetingRule> getInactiveRules() {
        return schedule.getRules();
    }

    public List<? extends Action> getActions() {
        return actions;
    }

    public String getType() {
        // An explicit non-empty type wins. Otherwise the type depends only on whether a seed is
        // set: keys[18] without one, keys[17] with one.
        if (type != null && !"".equals(type)) {
            return type;
        }
        if (seed == null) {
            return keys[18];
        }
        return keys[17];
    }

    public Boolean isControl() {
        // This compares against getType rather than the type field, so the seed-based fallback
        // types count too. The result is never null.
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
        // Only the active, targeting rules that match the context are serialized for configs.
        Collection<TargetingRule> rules = TargetingRule.filterMatching(this.getActiveRules(), context);
        return TargetingRule.toJsonArrayFor(rules, context);
    }

    /**
     * @exclude
     */
    @Override
    public JSONArray toSettingsJson(EvaluationContext context) {
        // Unlike toConfigsJson, this keeps the inactive, schedule rules that do not match the
        // context.
        Collection<TargetingRule> rules = TargetingRule.filterNotMatching(this.getInactiveRules(), context);
        return TargetingRule.toJsonArrayFor(rules, context);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // The list is a fresh copy, so changes to it cannot reach the actions field.
        return Collections.unmodifiableList(new ArrayList<TreeNode>(getActions()));
    }

    private static final String[] keys;

    static {
        // This runs during class initialization, which finishes before fromJson or any constructor
        // can run, so keys is always filled when the methods above read it.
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
        // Each character is XORed with one of five values chosen by its position mod 5. For
        // example, index 7 gives 7 % 5 = 2 and uses 106. Interning makes equal keys share a single
        // instance.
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
