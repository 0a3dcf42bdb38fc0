/*
 * Records a fixed event through AgentHooks, then passes the metadata state flags to each
 * registered metadata-state listener on the test manager. The EnumSet reference captured at
 * construction is the same instance that every listener receives.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.Iterator;

class MetadataStateNotifier extends SdkMessage {
    final EnumSet metadataStateFlags;
    final TestManager owner;

    MetadataStateNotifier(TestManager testManager, EnumSet metadataStateFlags) {
        this.owner = testManager;
        this.metadataStateFlags = metadataStateFlags;
    }

    @Override
    public void run() {
        // When EventRecord.controlFlag is set, only the first listener is notified.
        boolean controlFlag = EventRecord.controlFlag;
        AgentHooks.record(message);
        Iterator<Apptimize.MetadataStateChangedListener> it = this.owner.metadataStateListeners.iterator();
        while (it.hasNext()) {
            it.next().onMetadataStateChanged(this.metadataStateFlags);
            if (controlFlag) {
                return;
            }
        }
    }

    /**
     * Set once when the class loads, from the encoded literal below. The key cycles through 67,
     * 61, 79, 106 and 76 by index modulo 5.
     */
    private static final String message;

    static {
        // each character is XOR-ed with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 76;
                    break;
            }
            // Index 9 gives 9 % 5 = 4, so the key is 76.
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
}
