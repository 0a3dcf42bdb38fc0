package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visitor that records variants, events and actions, tracking which
 * event names have been seen to warn about duplicates.
 * Only records while the current state is set.
 */
class EventRecorder extends VariantVisitor
{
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
    public EventRecorder(final Map<Long, VariantSnapshot> variantsById,
                         final Map<Long, VariantSnapshot> variantsSnapshot,
                         final Set<Long> seenIds,
                         final Map<String, ConfigValue> eventsByName,
                         final Map<String, Long> eventIds,
                         final List<VisualChange> actionEvents,
                         final SdkCallbacks actionSink)
    {
        this.variantsById = variantsById;
        this.variantsSnapshot = variantsSnapshot;
        this.seenIds = seenIds;
        this.eventsByName = eventsByName;
        this.eventIds = eventIds;
        this.actionEvents = actionEvents;
        this.actionSink = actionSink;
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
     * Events recorded by name.
     */
    private final Map<String, ConfigValue> eventsByName;

    /**
     * Id of the variant under which each event name was recorded.
     */
    private final Map<String, Long> eventIds;

    /**
     * Collection of actions
     */
    private final List<VisualChange> actionEvents;

    private final SdkCallbacks actionSink;

    /**
     * Context whose variant the recorded events belong to.
     */
    private UpdateFilter currentView;

    /**
     * Whether recording is currently active.
     */
    private BooleanSetting currentState;

    /**
     * Stores a snapshot of the variant, merged with its previous snapshot when there is one.
     */
    private void recordVariant(VariantState variantStateChunk)
    {
        VariantSnapshot oldVariant = variantsById.get(variantStateChunk.getId());
        VariantSnapshot newVariant = oldVariant != null
            ? VariantSnapshot.merge(variantStateChunk, oldVariant)
            : VariantSnapshot.from(variantStateChunk);

        if (oldVariant != null && VariantFlags.enabled)
        {
            newVariant = VariantSnapshot.from(variantStateChunk);
        }

        variantsSnapshot.put(variantStateChunk.getId(), newVariant);
        seenIds.add(variantStateChunk.getId());
    }
    @Override
    public boolean visit(final VariantState v)
    {
        if (currentState.getValue())
        {
            recordVariant(v);
        }
        return true;
    }

    /**
     * Collects events and actions found in a config.
     * Logs a warning if multiple events are found with the same name
     * @param variantStateChunk the variant the event belongs to
     * @param propertyState the config being visited
     */
    private void recordEvent(final VariantState variantStateChunk, final Config propertyState)
    {
        final boolean enabled = VariantFlags.enabled;
        if (propertyState instanceof ConfigValue)
        {
            ConfigValue eventState = (ConfigValue)propertyState;

            String name = eventState.getName();

            final boolean duplicateName = eventsByName.containsKey(name);
            if (duplicateName)
            {
                if (eventState instanceof TrackedConfigValue)
                {
                    Logger.error(ConfigManager.logTag, STRINGS[4] + Config.formatName(name));
                    if (enabled) {
                        Logger.error(ConfigManager.logTag, STRINGS[2] + Config.formatName(name));
                    }
                }
                else {
                    Logger.error(ConfigManager.logTag, STRINGS[2] + Config.formatName(name));
                }
                actionSink.getIssueReporter().report(EventKind.DUPLICATE_EVENT);
            }

            // if the event name hasn't been seen yet, check the recorded ids
            if ((!duplicateName || enabled) && eventIds.containsKey(name))
            {
                if (eventState instanceof TrackedConfigValue)
                {
                    Logger.notice(ConfigManager.logTag, STRINGS[3] + Config.formatName(name) + STRINGS[0]);
                    if (enabled) {
                        Logger.notice(ConfigManager.logTag, STRINGS[1] + Config.formatName(name) + STRINGS[5]);
                    }
                } else {
                    Logger.notice(ConfigManager.logTag, STRINGS[1] + Config.formatName(name) + STRINGS[5]);
                }
            }

            eventsByName.put(name, eventState);
            eventIds.put(name, variantStateChunk.getId());
            if (!enabled) {
                return;
            }
        }
        if (propertyState instanceof ActionConfig)
        {
            VisualChange aEvent = ((ActionConfig)propertyState).getAction();
            actionEvents.add(aEvent);
        }
    }
    @Override
    public boolean visit(Config v)
    {
        if (currentView.getVariant() != null && currentState.getValue()) {
            recordEvent(currentView.getVariant(), v);
        }
        return super.visit(v);
    }


    static UpdateFilter _access$1802(EventRecorder recorder, UpdateFilter view) {
        recorder.currentView = view;
        return view;
    }

    static BooleanSetting _access$1902(EventRecorder recorder, BooleanSetting state) {
        recorder.currentState = state;
        return state;
    }
}
