/*
 * Wraps an SdkMessage so that running this task does not run the message directly. Instead it
 * posts a RunnableDelegateTask to TaskRunner under TaskExecutor's tag, with this class's message
 * string as the third argument. The delegate later runs the wrapped message.
 */
package com.apptimize;

class ScheduledRunnableTask extends SdkMessage {
    final SdkMessage runnable;
    final TaskExecutor owner;

    ScheduledRunnableTask(TaskExecutor taskExecutor, SdkMessage sdkMessage) {
        this.owner = taskExecutor;
        this.runnable = sdkMessage;
    }

    @Override
    public void run() {
        TaskRunner.post(TaskExecutor.TAG, new RunnableDelegateTask(this), message);
    }

    /**
     * Filled once in the static block from the encoded literal.
     */
    private static final String message;

    static {
        // each character is XOR-ed with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 52;
                    break;
            }
            // Index 4 gives 4 % 5 = 4, so the key is 52. Index 5 starts the cycle again at 74.
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
}
