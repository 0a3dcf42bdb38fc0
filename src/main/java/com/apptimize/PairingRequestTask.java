/*
 * Sends the pairing poll. It logs the manager's URL behind a message string, then has the
 * manager's API client request that URL with the manager's payload; the answer goes to a
 * PairingRequestCallback that holds this task, and through it the dispatch owner.
 */
package com.apptimize;

class PairingRequestTask extends SdkMessage {
    final ThreadDispatchTask owner;

    PairingRequestTask(ThreadDispatchTask threadDispatchTask) {
        this.owner = threadDispatchTask;
    }

    @Override
    public void run() {
        Logger.log(DevicePairingManager.LOG_TAG, message + this.owner.devicePairingManager.url);
        this.owner.devicePairingManager.apiClient.request(this.owner.devicePairingManager.context, this.owner.devicePairingManager.url, this.owner.devicePairingManager.payload(), new PairingRequestCallback(this));
    }

    /**
     * Built once in the static block below. Each char is XOR-ed with a key picked by its position
     * modulo five, and the result is interned. Class initialization finishes before run can read
     * it.
     */
    private static final String message;

    static {
        // each character is XOR-ed with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
}
