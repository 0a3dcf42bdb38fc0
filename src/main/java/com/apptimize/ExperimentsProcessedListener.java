package com.apptimize;

/** Pushes the variable values to the dashboard after the experiments were processed again. */
final class ExperimentsProcessedListener implements Runnable {
    final CommandProcessor processor;

    ExperimentsProcessedListener(CommandProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        if (processor.isConnected()) {
            processor.sendVariableValues();
        }
    }
}
