/*
 * Writes a debug line under the config manager's log tag, then runs the wrapped completion
 * callback synchronously on the same thread.
 */
package com.apptimize;

class LoggedCompletionTask extends SdkMessage {
    final SdkMessage completionCallback;
    final ConfigManager configManager;
    /**
     * Built once at class load by the XOR loop below and interned; used as the debug message.
     */
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR decode with a key that repeats every five characters
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        label = new String(chars).intern();
    }

    LoggedCompletionTask(ConfigManager configManager, SdkMessage completionCallback) {
        super();
        this.configManager = configManager;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Logger.debug(ConfigManager.logTag, label);
        // The callback must be non-null; it runs inline, so anything it throws reaches this task's
        // caller after the log line is already written.
        this.completionCallback.run();
    }
}
