/*
 * A message whose run method does nothing at all.
 */
package com.apptimize;

final class NoOpTask extends SdkMessage {

    @Override
    public void run() {
    }

    NoOpTask() {
    }
}
