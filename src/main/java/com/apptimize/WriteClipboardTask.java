/*
 * Message whose run simply runs the owning thread object's writeClipboardRunnable.
 */
package com.apptimize;

class WriteClipboardTask extends SdkMessage {
    final ClipboardWriteThread owner;

    WriteClipboardTask(ClipboardWriteThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.writeClipboardRunnable.run();
    }
}
