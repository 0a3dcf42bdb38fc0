/*
 * Walks the metadata tree as a visitor, filling collections the caller owns. Each VariantState met
 * while recording is on becomes a snapshot in variantsSnapshot, and its id goes into seenIds. Each
 * Config met under a known variant has its value stored by name with its variant's id, or has its
 * action appended. The current variant comes from an UpdateFilter and the on/off switch from a
 * BooleanSetting. Both are given through the static setters, which must run before the walk
 * because neither is null-checked. Repeated value names are logged and reported as issues.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visitor that records variants, variable values and actions, tracking which
 * value names have been seen to warn about duplicates.
 * Only records while the current state is set.
 */
class VariantRecorder extends VariantVisitor
{
    /**
     * Six message pieces that recordConfig joins with formatted value names in its error and
     * notice logs; the static block fills them once at class load.
     */
    private static final String[] STRINGS;
    static
    {
        final String[] strings = new String[6];
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode:
        while (true)
        {
            final int currentCase = nextCase;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int pos = 0;
            final int limit = length;
            int state;
            if (length == 1)
            {
                state = 0;
            }
            else
            {
                state = 1;
            }
            while (true)
            {
                if (state == 0)
                {
                    int at = pos;
                    while (true)
                    {
                        final char ch = chars[at];
                        int key;
                        switch (pos % 5)
                        {
                            case 0:
                                key = 115;
                                break;
                            case 1:
                                key = 28;
                                break;
                            case 2:
                                key = 46;
                                break;
                            case 3:
                                key = 10;
                                break;
                            default:
                                key = 81;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    final String decoded = new String(chars).intern();
                    // The first pass takes the default branch and stores index 0, and each later
                    // case stores the next index. Case 4 stores index 5 and publishes the array.
                    switch (currentCase)
                    {
                        case 0:
                            strings[index] = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            strings[index] = decoded;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            strings[index] = decoded;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decode;
                        case 3:
                            strings[index] = decoded;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue decode;
                        case 4:
                            strings[index] = decoded;
                            STRINGS = strings;
                            break decode;
                        default:
                            strings[index] = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
    /**
     * The collections are held by reference, so whatever the walk records is seen by the caller
     * through the maps and list it passed in.
     */
    public VariantRecorder(final Map<Long, VariantSnapshot> variantsById,
                           final Map<Long, VariantSnapshot> variantsSnapshot,
                           final Set<Long> seenIds,
                           final Map<String, ConfigValue> valuesByName,
                           final Map<String, Long> variantIdsByName,
                           final List<VisualChange> actions,
                           final SdkContext environment)
    {
        this.variantsById = variantsById;
        this.variantsSnapshot = variantsSnapshot;
        this.seenIds = seenIds;
        this.valuesByName = valuesByName;
        this.variantIdsByName = variantIdsByName;
        this.actions = actions;
        this.environment = environment;
    }

    //////// Private ////////

    /**
     * Previous snapshots by variant id.
     */
    private final Map<Long, VariantSnapshot> variantsById;

    /**
     * Recorded snapshots by variant id.
     */
    private final Map<Long, VariantSnapshot> variantsSnapshot;

    /**
     * Ids of the recorded variants.
     */
    private final Set<Long> seenIds;

    /**
     * Values recorded by name.
     */
    private final Map<String, ConfigValue> valuesByName;

    /**
     * Id of the variant under which each value name was recorded.
     */
    private final Map<String, Long> variantIdsByName;

    /**
     * Collection of actions
     */
    private final List<VisualChange> actions;

    /**
     * Supplies the issue reporter that duplicate value names are reported to.
     */
    private final SdkContext environment;

    /**
     * Context whose variant the recorded values belong to.
     */
    private UpdateFilter currentView;

    /**
     * Whether recording is currently active.
     */
    private BooleanSetting currentState;

    /**
     * Stores a snapshot of the variant, merged with its previous snapshot when there is one.
     */
    private void recordVariant(VariantState variant)
    {
        // With a previous snapshot, merge keeps its first-seen time and updates the last-seen
        // time; otherwise both times are set to now.
        VariantSnapshot oldVariant = variantsById.get(variant.getId());
        VariantSnapshot newVariant = oldVariant != null
            ? VariantSnapshot.merge(variant, oldVariant)
            : VariantSnapshot.from(variant);

        // When VariantFlags.enabled is set, a variant seen before gets a fresh snapshot instead,
        // restarting its first-seen time.
        if (oldVariant != null && VariantFlags.enabled)
        {
            newVariant = VariantSnapshot.from(variant);
        }

        // Writes into variantsSnapshot, not variantsById, so the previous snapshots read above are
        // left as they were.
        variantsSnapshot.put(variant.getId(), newVariant);
        seenIds.add(variant.getId());
    }
    @Override
    public boolean visit(final VariantState v)
    {
        // Returns true whether or not it records, so the walk goes on to the variant's configs.
        if (currentState.getValue())
        {
            recordVariant(v);
        }
        return true;
    }

    /**
     * Collects values and actions found in a config.
     * Logs a warning if multiple values are found with the same name
     * @param variant the variant the value belongs to
     * @param config the config being visited
     */
    private void recordConfig(final VariantState variant, final Config config)
    {
        // Read once so every branch below sees the same setting.
        final boolean enabled = VariantFlags.enabled;
        if (config instanceof ConfigValue)
        {
            ConfigValue value = (ConfigValue)config;

            String name = value.getName();

            // A name already in valuesByName was stored earlier in this walk or was already in the
            // map the caller passed.
            final boolean duplicateName = valuesByName.containsKey(name);
            if (duplicateName)
            {
                // Tracked values log one error, plus a second when the flag is set; other values
                // log only the second message. Either way the duplicate is reported once as an
                // issue.
                if (value instanceof TrackedConfigValue)
                {
                    Logger.error(ConfigManager.logTag, STRINGS[4] + Config.formatName(name));
                    if (enabled) {
                        Logger.error(ConfigManager.logTag, STRINGS[2] + Config.formatName(name));
                    }
                }
                else {
                    Logger.error(ConfigManager.logTag, STRINGS[2] + Config.formatName(name));
                }
                environment.getIssueReporter().report(EventKind.DUPLICATE_EVENT);
            }

            // if the value name hasn't been seen yet, check the recorded ids
            if ((!duplicateName || enabled) && variantIdsByName.containsKey(name))
            {
                // The notice fires when the name already has a recorded variant id; with the flag
                // off, this is checked only for names not found in valuesByName.
                if (value instanceof TrackedConfigValue)
                {
                    Logger.notice(ConfigManager.logTag, STRINGS[3] + Config.formatName(name) + STRINGS[0]);
                    if (enabled) {
                        Logger.notice(ConfigManager.logTag, STRINGS[1] + Config.formatName(name) + STRINGS[5]);
                    }
                } else {
                    Logger.notice(ConfigManager.logTag, STRINGS[1] + Config.formatName(name) + STRINGS[5]);
                }
            }

            // A later value replaces an earlier one of the same name, so the last config walked
            // wins, and its variant's id is stored beside it.
            valuesByName.put(name, value);
            variantIdsByName.put(name, variant.getId());
            // With the flag off, a value config stops here, so a config that is both a value and
            // an action has its action recorded only when the flag is set.
            if (!enabled) {
                return;
            }
        }
        if (config instanceof ActionConfig)
        {
            VisualChange action = ((ActionConfig)config).getAction();
            actions.add(action);
        }
    }
    @Override
    public boolean visit(Config v)
    {
        // Configs met before any variant, or while recording is off, are skipped; the base visitor
        // still decides whether the walk continues.
        if (currentView.getVariant() != null && currentState.getValue()) {
            recordConfig(currentView.getVariant(), v);
        }
        return super.visit(v);
    }


    /**
     * Each setter returns its argument so a caller can assign it and use it in one expression;
     * both must run before the recorder is walked.
     */
    static UpdateFilter setCurrentView(VariantRecorder recorder, UpdateFilter view) {
        recorder.currentView = view;
        return view;
    }

    static BooleanSetting setCurrentState(VariantRecorder recorder, BooleanSetting state) {
        recorder.currentState = state;
        return state;
    }
}
