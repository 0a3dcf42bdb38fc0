/*
 * Traces a line, closes the sync's session, then calls onClosed on the sync. The order means
 * onClosed runs only after the session has been closed.
 */
package com.apptimize;

class SessionCloseTask extends SdkMessage {
    final MetadataSync owner;

    SessionCloseTask(MetadataSync sync) {
        this.owner = sync;
    }

    @Override
    public void run() {
        Logger.trace(MetadataSync.TAG, message);
        // Nothing here catches an exception from close, so such an exception skips onClosed.
        this.owner.session.close();
        this.owner.onClosed();
    }

    private static final String message;

    static {
        // each character is XOR-ed with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned once, when the class loads. Index 2 of the literal uses key 104.
        message = new String(chars).intern();
    }
}
