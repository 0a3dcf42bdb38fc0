package com.apptimize;

class ExperimentRunNotifier extends SdkMessage {
    final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
    final AbVariant val$abVariant;
    final boolean val$firstRun;
    final TestManager owner;

    ExperimentRunNotifier(TestManager testManager, Apptimize.OnExperimentRunListener onExperimentRunListener, AbVariant abVariant, boolean z) {
        this.owner = testManager;
        this.onExperimentRunListenerCopy = onExperimentRunListener;
        this.val$abVariant = abVariant;
        this.val$firstRun = z;
    }

    @Override
    public void run() {
        this.onExperimentRunListenerCopy.onExperimentRun(this.val$abVariant.getExperimentName(), this.val$abVariant.getVariantName(), this.val$firstRun);
    }
}
