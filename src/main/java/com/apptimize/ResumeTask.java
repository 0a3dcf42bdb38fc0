/*
 * Writes a trace line under ResumeHandler's tag, then marks the handler as resumed.
 */
package com.apptimize;

class ResumeTask extends SdkMessage {
    final ResumeHandler owner;

    ResumeTask(ResumeHandler resumeHandler) {
        this.owner = resumeHandler;
    }

    @Override
    public void run() {
        Logger.trace(ResumeHandler.TAG, message);
        this.owner.setResumed(true);
    }

    /**
     * Computed once, when the class loads, from the encoded literal below.
     */
    private static final String message;

    static {
        // each character is XOR-ed with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 114;
                    break;
            }
            // The key repeats every five characters as 126, 79, 80, 104 and 114. Index 6 gives 6 %
            // 5 = 1, so the key is 79.
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
}
