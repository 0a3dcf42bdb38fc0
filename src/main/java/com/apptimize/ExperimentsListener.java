/*
 * Marks the SDK ready once, on the first processed-experiments callback only.
 */
package com.apptimize;

class ExperimentsListener implements Apptimize.OnExperimentsProcessedListener {

    @Override
    public void onExperimentsProcessed() {
        if (!Apptimize.firstExperimentsProcessed.getAndSet(true)) {
            Apptimize.markReady();
        }
    }
}
