/*
 * Delivers one experiment-run callback. It passes the variant's experiment name, the variant name
 * and the first-run flag, all given at construction, to the listener.
 */
package com.apptimize;

class ExperimentRunNotifier extends SdkMessage {
    final Apptimize.OnExperimentRunListener listener;
    final AbVariant abVariant;
    /**
     * Passed through unchanged as the listener's third argument.
     */
    final boolean firstRun;
    final TestManager owner;

    ExperimentRunNotifier(TestManager testManager, Apptimize.OnExperimentRunListener listener, AbVariant abVariant, boolean firstRun) {
        this.owner = testManager;
        this.listener = listener;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        this.listener.onExperimentRun(this.abVariant.getExperimentName(), this.abVariant.getVariantName(), this.firstRun);
    }
}
