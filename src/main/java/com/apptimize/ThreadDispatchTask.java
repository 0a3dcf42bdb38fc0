/*
 * Starts a device-pairing request off the current thread by submitting a PairingRequestTask that
 * wraps this task to the thread pool, under the pairing manager's log tag.
 */
package com.apptimize;

class ThreadDispatchTask extends SdkMessage {
    final DevicePairingManager devicePairingManager;
    /**
     * Built once at class load by the XOR loop below and interned; passed as the third argument to
     * submitNamed.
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
                    key = 8;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        label = new String(chars).intern();
    }

    ThreadDispatchTask(DevicePairingManager devicePairingManager) {
        super();
        this.devicePairingManager = devicePairingManager;
    }

    @Override
    public void run() {
        // The pairing task reaches the pairing manager through this task's field.
        ThreadPoolFactory.submitNamed(DevicePairingManager.LOG_TAG, new PairingRequestTask(this), label);
    }
}
