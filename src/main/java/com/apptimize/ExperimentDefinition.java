/*
 * Represents one experiment configuration read from a JSON object and written back to one. The
 * constructor checks the format version, the name and the tags first, then parses variants through
 * ConfigEntry.parse and groups through ExperimentGroup.parse. toJson writes the same fields under
 * a separate range of KEYS slots. getConfigs gathers targeting entries from variant rules, control
 * entities and group audiences into one list. Callers get unmodifiable views of the tags and
 * variants.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentDefinition extends ConfigNode {

    /**
     * Format version; the constructor rejects every value other than 3.
     */
    private final int version;
    private final String name;
    /**
     * Exposed through getRevision; it is read as an int and never range-checked.
     */
    private final int revision;
    private final List<String> tags = new ArrayList<>();
    private final List<ConfigEntry> variants = new ArrayList<>();

    /**
     * Assigned before the optional group section is read, so it is an empty list, not null, when
     * the JSON has no groups.
     */
    private final List<ExperimentGroup> groups;

    /**
     * Strings used as JSON keys and error messages, indexed by slot: the constructor reads slots 0
     * to 12 and toJson writes slots 13 to 18, so reordering the table breaks both.
     */
    private static final String[] KEYS;

    // Decodes the obfuscated JSON keys when the class is loaded.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            char[] chars = encoded[k].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            // Interning makes each decoded key the canonical String instance for its text.
            decoded[k] = new String(chars).intern();
        }
        KEYS = decoded;
    }

    /**
     * Appends one ConfigEntry per element of the array under key and passes capabilities through
     * to each; org.json throws JSONException if the key is missing or an element is not an object.
     */
    private static void addVariants(List<ConfigEntry> list, JSONObject jsonObject, String key, SdkContext capabilities) throws JSONException {
        boolean stop = DebugFlags.testMode;
        JSONArray jsonArray = jsonObject.getJSONArray(key);
        for (int i = 0; i != jsonArray.length(); ++i) {
            list.add(ConfigEntry.parse(jsonArray.getJSONObject(i), capabilities));
            if (stop) {
                break;
            }
        }
    }

    /**
     * Parses a JSONObject into an ExperimentDefinition
     *
     * @param jsonObject The JSONObject containing the serialized ExperimentDefinition
     *
     * @return A new ExperimentDefinition
     */
    public static ExperimentDefinition parse(JSONObject jsonObject, final SdkContext capabilities) throws JSONException {
        return new ExperimentDefinition(jsonObject, capabilities);
    }

    /**
     * The header is validated before any variant is parsed (version, then name, then tags), so a
     * malformed header fails with ConfigException without parsing entries.
     */
    protected ExperimentDefinition(JSONObject jsonObject, final SdkContext capabilities) throws JSONException {
        boolean stop = DebugFlags.testMode;

        version = jsonObject.getInt(KEYS[6]);
        // Only format 3 is accepted; a value of 2 or 4, for example, throws ConfigException.
        if (version != 3) {
            throw new ConfigException(KEYS[12]);
        }

        String tmpName = jsonObject.getString(KEYS[5]);

        // getString already throws when the key is absent, so this check mainly rejects an empty
        // name.
        if (tmpName == null || "".equals(tmpName)) {
            throw new ConfigException(KEYS[7]);
        }
        name = tmpName;

        revision = jsonObject.getInt(KEYS[2]);

        JSONArray tagsArray = jsonObject.getJSONArray(KEYS[3]);
        // Every tag must be non-empty; a single empty entry rejects the whole definition.
        for(int i = 0; i != tagsArray.length(); ++i) {
            String tag = tagsArray.getString(i);
            if(tag == null || "".equals(tag)) {
                throw new ConfigException(KEYS[4]);
            }
            tags.add(tag);
            if (stop) {
                break;
            }
        }

        // An empty tags array is rejected, so a constructed definition always has at least one
        // label.
        if (tags.size() == 0) {
            throw new ConfigException(KEYS[1]);
        }

        // Entries from the main array come first; an optional second array is appended after them
        // only when its presence key exists.
        addVariants(variants, jsonObject, KEYS[0], capabilities);

        if (jsonObject.has(KEYS[9])) {
            addVariants(variants, jsonObject, KEYS[10], capabilities);
        }

        groups = new ArrayList<>();
        // Groups are optional, and their absence leaves the list empty.
        if (jsonObject.has(KEYS[8])) {
            JSONArray groupsArray = jsonObject.getJSONArray(KEYS[11]);
            for (int i = 0; i < groupsArray.length(); ++i) {
                JSONObject groupObject = groupsArray.getJSONObject(i);
                groups.add(ExperimentGroup.parse(groupObject));
                if (stop) {
                    break;
                }
            }
        }
        if (SdkMessage.testMode) {
            DebugFlags.testMode = !stop;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        boolean stop = DebugFlags.testMode;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEYS[13], version);
        jsonObject.put(KEYS[15], name);
        jsonObject.put(KEYS[17], revision);

        JSONArray array = new JSONArray();

        for (String tag : tags) {
            array.put(tag);
            if (stop) {
                break;
            }
        }
        jsonObject.put(KEYS[16], array);
        array = new JSONArray();

        for (ConfigEntry variant : variants) {
            array.put(variant.toJson());
            if (stop) {
                break;
            }
        }
        jsonObject.put(KEYS[18], array);
        array = new JSONArray();

        for (ExperimentGroup group : groups) {
            array.put(group.toJson());
            if (stop) {
                break;
            }
        }
        jsonObject.put(KEYS[14], array);
        return jsonObject;
    }

    @Override
    public List<VisualChange> getConfigs() {
        boolean stop = DebugFlags.testMode;
        List targetings = new ArrayList();

        for (ConfigEntry variant : getVariants()) {
            for (DebugFlags entity : variant.getEntities()) {
                if (entity instanceof ActionCondition) {
                    for (Rule rule : ((ActionCondition) entity).getRules()) {
                        targetings.addAll(rule.condition.targetings);
                        if (stop) {
                            break;
                        }
                    }
                }
                if (stop) {
                    break;
                }
            }

            // The control entity is read separately from getEntities so that its rules are
            // included; instanceof is false for null, so a variant without one adds nothing here.
            DebugFlags controlEntity = variant.getControlEntity();
            if (controlEntity instanceof ActionCondition) {
                for (Rule rule : ((ActionCondition) controlEntity).getRules()) {
                    targetings.addAll(rule.condition.targetings);
                    if (stop) {
                        break;
                    }
                }
            }
            if (stop) {
                break;
            }
        }

        for (ExperimentGroup group : groups) {
            targetings.addAll(group.audience.targets);
            if (stop) {
                break;
            }
        }

        return targetings;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public List<String> getLabels() {
        // Read-only view; any attempt to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableList(tags);
    }

    public List<ConfigEntry> getVariants() {
        // Read-only view of the parsed variants, in parse order.
        return Collections.unmodifiableList(variants);
    }

}
