package com.apptimize;

class ExperimentsListener implements Apptimize.OnExperimentsProcessedListener {
    final CommandProcessor outer;

    ExperimentsListener(final CommandProcessor outer) {
        this.outer = outer;
    }

    @Override
    public void onExperimentsProcessed() {
        if (!Apptimize.firstExperimentsProcessed.getAndSet(true)) {
            Apptimize.markReady();
        }
    }
}
