/*
 * Posts one URL fetch onto the network pool. Running this message does no network work itself: it
 * submits a NetworkFetchTask built from this message, which holds the fetcher, the URL and the
 * callback that later gets the response or failure. The task is submitted under the label computed
 * once when the class loads.
 */
package com.apptimize;

class FetchDispatchTask extends SdkMessage {
    final String url;
    final FetchCallback callback;
    final UrlFetcher fetcher;
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR decode with a key that repeats every five characters
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        label = new String(chars).intern();
    }

    FetchDispatchTask(UrlFetcher fetcher, String url, FetchCallback callback) {
        this.fetcher = fetcher;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Returns as soon as the task is queued, so the callback runs later on a network thread.
        ThreadPoolFactory.submitNamed(ThreadTags.NETWORK, new NetworkFetchTask(this), label);
    }
}
