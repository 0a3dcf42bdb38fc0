/*
 * Decides and stores the process-wide rollout state from an optional override file, the supplied
 * options and a UUID. configure must run before the getters, which otherwise report UNSET.
 * loadState runs first and sets pendingState; isInBucket then reads pendingState, so an override
 * can force a bucket.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {
    // Strings are stored XOR-masked and unmasked when the class loads.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    private static final String TAG = RolloutManager.class.getSimpleName();
    /**
     * Shared static state read by every getter; it changes only when configure runs.
     */
    private static RolloutState state = RolloutState.UNSET;
    private static RolloutState pendingState = RolloutState.UNSET;

    public static void configure(Context context, String uuidText, RolloutOptions options) {
        boolean flag = Apptimize.flowFlag;
        // Set before parsing the UUID so that a malformed or null UUID text returns early with
        // DISABLED.
        state = RolloutState.DISABLED;

        // Runs before the UUID check, so pendingState reflects the override file even when
        // configure returns early.
        loadState(context);
        UUID uuid = null;
        try {
            // A malformed string makes fromString throw, and a null one throws too; the catch
            // turns either into an early return with no debug log.
            uuid = UUID.fromString(uuidText);
        } catch (Exception exception) {
            return;
        }

        // Each step goes on to the next one only while the flow flag is set.
        decide:
        {
            // Forced options skip bucketing: the override state wins, then ACTIVE if enabled,
            // otherwise DISABLED. With the flow flag clear, the first state set ends the block;
            // with it set, later steps may overwrite that state.
            if (options.isForced()) {
                if (pendingState != RolloutState.UNSET) {
                    state = pendingState;
                    if (!flag) {
                        break decide;
                    }
                }

                if (options.isEnabled()) {
                    state = RolloutState.ACTIVE;
                    if (!flag) {
                        break decide;
                    }
                }
                state = RolloutState.DISABLED;
                if (!flag) {
                    break decide;
                }
            }

            if (pendingState != RolloutState.UNSET) {
                state = pendingState;
                if (!flag) {
                    break decide;
                }
            }

            // When enabled, the UUID is first placed in or out of the ACTIVE bucket. The block
            // ends here unless the state is ACTIVE and the UUID also falls in the FULL bucket,
            // which upgrades it to FULL.
            if (options.isEnabled()) {
                state = isInBucket(uuid, RolloutState.ACTIVE) ? RolloutState.ACTIVE : RolloutState.INACTIVE;
                if (state != RolloutState.ACTIVE || !isInBucket(uuid, RolloutState.FULL)) {
                    break decide;
                }
                state = RolloutState.FULL;
                if (!flag) {
                    break decide;
                }
            }

            // Reached when options are not enabled, or when the flow flag lets an earlier step
            // fall through.
            if (isInBucket(uuid, RolloutState.LIMITED)) {
                state = RolloutState.LIMITED;
                if (!flag) {
                    break decide;
                }
            }

            if (isInBucket(uuid, RolloutState.FULL)) {
                state = RolloutState.FULL;
            }
        }
        // Logged only after the decision block, never on the early return.
        Logger.debug(TAG, STRINGS[0] + state.getValue());
    }

    public static int getStateValue() {
        return state.getValue();
    }

    /**
     * FULL counts as active as well as ACTIVE.
     */
    public static boolean isActive() {
        return state == RolloutState.ACTIVE || state == RolloutState.FULL;
    }

    public static boolean isLimited() {
        return state == RolloutState.LIMITED;
    }

    public static boolean isFull() {
        return state == RolloutState.FULL;
    }

    private static boolean isInBucket(UUID uuid, RolloutState level) {
        // An override equal to the asked level puts every UUID in that bucket.
        if (pendingState == level) {
            return true;
        }

        // The low 28 bits of the UUID, scaled to [0, 1], are compared with the state's fraction.
        double percentile = (uuid.getLeastSignificantBits() & 0xfffffffL) / 268435455.0;
        return percentile < level.getFraction();
    }

    private static void loadState(Context context) {
        boolean flag = Apptimize.flowFlag;
        // Reset first, so the override from an earlier configure call is dropped.
        pendingState = RolloutState.UNSET;

        // Starting from UNSET's value means that a missing file or unparseable text matches UNSET
        // in the loop below.
        long overrideValue = pendingState.getValue();

        String text = Util.readFileText(new File(STRINGS[2], STRINGS[1]));
        if (text != null) {
            try {
                overrideValue = Long.parseLong(text);
            } catch (Exception e) {
                // Bad file contents are logged with the offending text and then ignored, so no
                // override applies.
                Logger.warn(TAG, STRINGS[4] + text, e);
            }
        }

        for (RolloutState candidate : RolloutState.values()) {
            // With the flow flag clear, the loop stops at the first constant whose value equals
            // the override value and makes it pendingState.
            if (candidate.getValue() == overrideValue) {
                pendingState = candidate;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        // Logged only when an override file was actually read.
        if (text != null) {
            Logger.debug(TAG, STRINGS[3] + pendingState.getValue());
        }
    }

    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by character position; applying XOR twice
            // restores the text.
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }
}
