/*
 * Flushes the agent hooks' primary and secondary writers, each under its own lock, and logs any
 * flush failure. It then clears the flushScheduled flag. A null writer is skipped. Because an
 * exception from the first writer is caught and logged, the second writer is still flushed and the
 * flag is still reset.
 */
package com.apptimize;

class LogFlushTask extends SdkMessage {
    final AgentHooks owner;

    LogFlushTask(AgentHooks agentHooks) {
        this.owner = agentHooks;
    }

    @Override
    public void run() {
        // Each writer is null-checked and locked separately, so a writer held elsewhere delays
        // only its own flush.
        if (this.owner.primaryWriter != null) {
            synchronized (this.owner.primaryWriter) {
                try {
                    this.owner.primaryWriter.flush();
                } catch (Exception e) {
                    Logger.log(AgentHooks.TAG, messages[1], e);
                }
            }
        }
        if (this.owner.secondaryWriter != null) {
            synchronized (this.owner.secondaryWriter) {
                try {
                    this.owner.secondaryWriter.flush();
                } catch (Exception e2) {
                    Logger.log(AgentHooks.TAG, messages[0], e2);
                }
            }
        }
        // Cleared only after both flushes have been attempted.
        this.owner.flushScheduled = false;
    }

    private static final String[] messages;

    static {
        // each character is XOR-ed with a repeating five-value key
        String[] encoded = {"", ""};
        String[] strArr = new String[2];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 21;
                        break;
                    default:
                        key = 23;
                        break;
                }
                // For example, index 3 uses 3 % 5 = 3, so the key is 21. Index 5 wraps back to key
                // 61.
                chars[i] = (char) (chars[i] ^ key);
            }
            // strArr[n] holds the result for encoded[n]. The flush handlers use index 1 for the
            // primary writer and index 0 for the secondary writer.
            strArr[n] = new String(chars).intern();
        }
        messages = strArr;
    }
}
