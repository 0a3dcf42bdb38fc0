package com.apptimize;

class ExperimentsListener implements Apptimize.OnExperimentsProcessedListener {

    @Override
    public void onExperimentsProcessed() {
        if (!Apptimize.i.getAndSet(true)) {
            Apptimize.c();
        }
    }
}
