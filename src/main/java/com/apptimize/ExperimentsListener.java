package com.apptimize;

class ExperimentsListener implements Apptimize.OnExperimentsProcessedListener {
    final ExperimentsHost outer;

    ExperimentsListener(final ExperimentsHost outer) {
        this.outer = outer;
    }

    @Override
    public void onExperimentsProcessed() {
        if (!Apptimize.i.getAndSet(true)) {
            Apptimize.c();
        }
    }
}
