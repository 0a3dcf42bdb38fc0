/*
 * Writes a fixed label to the log, then tells each listener registered on the test manager that
 * experiments have been processed, in the listener collection's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ExperimentsNotifyTask extends SdkMessage {
    final TestManager testManager;
    /**
     * Log text built once at class load by the XOR loop below and interned.
     */
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        // XOR decode with a key that repeats every five characters
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        label = new String(chars).intern();
    }

    ExperimentsNotifyTask(TestManager testManager) {
        super();
        this.testManager = testManager;
    }

    @Override
    public void run() {
        // Read once before the loop; when true, only the first listener is called and the rest are
        // skipped.
        boolean singleStep = RuntimeFlags.singleStep;
        Logger.write(label);
        for (Iterator iterator = this.testManager.experimentsProcessedListeners.iterator(); iterator.hasNext();) {
            Apptimize.OnExperimentsProcessedListener listener = (Apptimize.OnExperimentsProcessedListener) iterator.next();
            // A listener that throws ends the loop, so listeners after it get no call.
            listener.onExperimentsProcessed();
            if (singleStep) {
                break;
            }
        }
    }
}
