/*
 * Consumes a one-shot flag file: if the named file exists, its text and last-modified time are
 * published through the shared atomic reference and the file is removed, and when reset is set an
 * empty file is put back for next time. Disk access is permitted on the running thread only for
 * the length of run, and the previous StrictMode policy is restored in the finally block even if
 * reading throws.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagTask extends SdkMessage {
    final Context context;
    final String filename;
    /**
     * Written only when the file exists; otherwise whatever value it already held stays untouched.
     */
    final AtomicReference fileFlagInfo;
    final boolean reset;
    /**
     * Two log prefixes: index 1 for the delete message, index 0 for the recreate message.
     */
    private static final String[] labels;
    static {
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // XOR decode with a key that repeats every five characters
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
    }

    FileFlagTask(Context context, String filename, AtomicReference fileFlagInfo, boolean reset) {
        super();
        this.context = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        // Returns the thread's current policy and permits disk writes, so StrictMode does not flag
        // the file work below on this thread.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            File file = StorageUtils.getFile(this.context, this.filename);
            if(file.exists()) {
                String contents = Util.readFileText(file);
                // Stored before the delete, so the info is kept even if deleting fails; the third
                // constructor argument is always null here.
                this.fileFlagInfo.set(new FileFlagInfo(ContextUtils.toDate(Long.valueOf(file.lastModified())), contents, null));
                file.delete();
                Logger.verbose(StorageUtils.TAG, labels[1] + file.getAbsolutePath());
            }

            if(this.reset) {
                try {
                    // Runs whether or not a file was found, so reset always aims to leave an empty
                    // file behind; createNewFile returns false rather than throwing if the file
                    // still exists, and any exception is swallowed.
                    file.createNewFile();
                    Logger.verbose(StorageUtils.TAG, labels[0] + file.getAbsolutePath());
                }
                catch(Exception ignored) {
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
