/*
 * Holds one experiment's parsed configuration: settings, targeting, schedule, variants, style
 * overrides and optional runtime metadata. Instances are created only by fromJson and written back
 * by toJson, with each part parsing or writing its own JSON. Targeting supplies the active rules
 * and the schedule supplies the inactive rules to RuleProvider callers. As a TreeNode, the
 * experiment passes itself to a visitor and exposes its variants, then its overrides, as children.
 * All JSON keys are taken from STRINGS, which the static block fills through decode when the class
 * loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData implements RuleProvider, TreeNode {
    /**
     * The key table is indexed by position in fromJson and toJson, so reordering its entries
     * changes which key each part is read from or written to.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * String constants are stored XOR-encoded and decoded when the class loads.
     */
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index modulo 5, so indexes 0, 5 and 10 use
        // 59 and index 7 uses 44. XORing again with the same key restores the char, for example
        // 'A' (65) ^ 59 gives 122, and 122 ^ 59 gives 65.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled String, so equal keys share one instance.
        return new String(chars).intern();
    }

    @Override
    public List<TargetingRule> getActiveRules() {
        return targeting.getRules();
    }

    @Override
    public List<TargetingRule> getInactiveRules() {
        return schedule.getRules();
    }

    /**
     * @return the settings
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * @return the variants
     */
    public List<VariantState> getVariants() {
        // The internal list is returned directly, so changes a caller makes to it also show up in
        // getChildren.
        return variants;
    }

    /**
     * @return the overrides
     */
    public List<StyleOverride> getOverrides() {
        return overrides;
    }

    /**
     * @return the metadata
     */
    public RuntimeConfig getMetadata() {
        return metadata;
    }

    private final Settings settings;
    private final Targeting targeting;
    private final Schedule schedule;
    private final List<VariantState> variants;
    private final List<StyleOverride> overrides;
    private final RuntimeConfig metadata;

    /**
     * The constructor is private, so fromJson is the only way to build an instance.
     */
    private ExperimentData(
        Settings settings,
        Targeting targeting,
        Schedule schedule,
        List<VariantState> variants,
        List<StyleOverride> overrides,
        RuntimeConfig metadata) {
        this.settings = settings;
        this.targeting = targeting;
        this.schedule = schedule;
        this.variants = variants;
        this.overrides = overrides;
        this.metadata = metadata;
    }

    /**
     * @param jsonObject
     * @return new experiment containing given configuration
     */
    public static ExperimentData fromJson(
            JSONObject jsonObject, SdkContext config) throws JSONException {
        // Settings stay as the empty default when the settings array is absent.
        Settings settings = Settings.empty();
        JSONArray settingsJA = jsonObject.optJSONArray(STRINGS[7]);
        if (settingsJA != null) {
            settings = Settings.fromJson(settingsJA);
        }
        // Targeting and schedule read their fields from the same top-level object, not from a
        // nested one.
        Targeting targeting = Targeting.fromJson(jsonObject, config);
        Schedule schedule = Schedule.fromJson(jsonObject, config);
        List<VariantState> variants = new ArrayList<VariantState>();
        // A missing array leaves the list empty. If an element is not an object, getJSONObject
        // throws a JSONException, which leaves this method.
        JSONArray variantsJA = jsonObject.optJSONArray(STRINGS[6]);
        if (variantsJA != null) {
            for (int i = 0; i < variantsJA.length(); ++i) {
                variants.add(VariantState.fromJson(variantsJA.getJSONObject(i), config));
            }
        }
        List<StyleOverride> overrides = new ArrayList<StyleOverride>();
        JSONArray overridesJA = jsonObject.optJSONArray(STRINGS[5]);
        if (overridesJA != null) {
            for (int i = 0; i < overridesJA.length(); ++i) {
                overrides.add(StyleOverride.fromJson(overridesJA.getJSONObject(i), config));
            }
        }
        // Metadata stays null when its key is absent, and toJson then skips it.
        RuntimeConfig metadata = null;
        JSONObject metadataJO = jsonObject.optJSONObject(STRINGS[4]);
        if (metadataJO != null) {
            metadata = RuntimeConfig.fromJson(metadataJO);
        }
        return new ExperimentData(settings, targeting, schedule, variants, overrides, metadata);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Empty settings, variants or overrides are left out of the output, and fromJson rebuilds
        // each of them as empty.
        if (!settings.getEntries().isEmpty()) {
            JSONArray settingsJA = settings.toJson();
            jsonObject.put(STRINGS[0], settingsJA);
        }
        // Targeting and schedule write their fields straight into the same object.
        targeting.writeTo(jsonObject);
        schedule.writeTo(jsonObject);
        if (!variants.isEmpty()) {
            JSONArray variantsJA = new JSONArray();
            for (VariantState variant : variants) {
                variantsJA.put(variant.toJson());
            }
            jsonObject.put(STRINGS[1], variantsJA);
        }
        if (!overrides.isEmpty()) {
            JSONArray overridesJA = new JSONArray();
            for (StyleOverride override : overrides) {
                overridesJA.put(override.toJson());
            }
            jsonObject.put(STRINGS[3], overridesJA);
        }
        if (metadata != null) {
            jsonObject.put(STRINGS[2], metadata.toJson());
        }
        return jsonObject;
    }

    @Override
    public boolean accept(Visitor visitor) {
        // The visitor's return value is passed back unchanged.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Variants come first, then overrides. The list is a fresh copy wrapped as unmodifiable,
        // but its elements are the live objects.
        List<TreeNode> children = new ArrayList<TreeNode>();
        children.addAll(getVariants());
        children.addAll(getOverrides());
        return Collections.unmodifiableList(children);
    }
}
