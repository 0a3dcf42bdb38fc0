/*
 * Carries everything needed for one apply pass of the config manager: run logs a debug label,
 * passes the session, metadata, results, meta-metadata, forced variants, hotfix flag and
 * evaluation context to maybeApply, and only afterwards runs the completion callback on the same
 * thread.
 */
package com.apptimize;

import java.util.Set;

class MetaDataApplyTask extends SdkMessage {
    final SdkMessage completionCallback;
    final ConfigManager configManager;
    final EvaluationContext filterState;
    final ConfigNode metaData;
    final ConfigSession session;
    final ConfigContext metaMetaData;
    final AssignmentResults resultsV3;
    /**
     * Raw set handed straight to maybeApply; this task neither copies nor inspects it.
     */
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR decode with a key that repeats every five characters
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        label = new String(chars).intern();
    }

    /**
     * Parameter order here differs from field declaration order but matches the argument order of
     * the maybeApply call in run.
     */
    MetaDataApplyTask(ConfigManager configManager, ConfigSession session, ConfigNode metaData, AssignmentResults resultsV3, ConfigContext metaMetaData, Set variantsForced, boolean variantsForcedShowHotfixes, EvaluationContext filterState, SdkMessage completionCallback) {
        this.configManager = configManager;
        this.session = session;
        this.metaData = metaData;
        this.resultsV3 = resultsV3;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Logger.debug(ConfigManager.logTag, label);
        this.configManager.maybeApply(this.session, this.metaData, this.resultsV3, this.metaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState);
        // Reached only if maybeApply returns normally; an exception from it skips the callback.
        this.completionCallback.run();
    }
}
