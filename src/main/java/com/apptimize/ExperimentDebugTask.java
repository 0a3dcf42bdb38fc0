/*
 * Logs a debug line, then looks up a variant for each id the test manager reports and hands the
 * ids, with the list of found variants, to the manager's debug listener. The variants are
 * collected in the iteration order of the first getIds call. getIds is called again when the
 * listener is invoked.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;

class ExperimentDebugTask extends SdkMessage {
    final String debugMessage;
    final TestManager owner;

    ExperimentDebugTask(TestManager testManager, String debugMessage) {
        this.owner = testManager;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        // When EventRecord.controlFlag is set, the loop stops after the first id.
        boolean stop = EventRecord.controlFlag;
        Logger.log(TestManager.TAG, message + this.debugMessage);
        LinkedList infos = new LinkedList();
        Iterator<Long> it = this.owner.getIds().iterator();
        while (it.hasNext()) {
            infos.add(TestManager.findVariant(this.owner, it.next().longValue()));
            if (stop) {
                break;
            }
        }
        this.owner.debugListener.onDebugInfo(this.owner.getIds(), infos);
    }

    /**
     * Built once, when the class loads, from the encoded literal below.
     */
    private static final String message;

    static {
        // each character is XOR-ed with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 105;
                    break;
            }
            // The key depends only on the position: index 7 gives 7 % 5 = 2, so the key is 25.
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
}
