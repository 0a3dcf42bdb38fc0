package com.apptimize;

/** Pushes the changed variables, names and values, to the dashboard. */
final class VariablesListener implements Runnable {
    final CommandProcessor processor;

    VariablesListener(CommandProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        if (processor.isConnected()) {
            processor.sendVariableValues();
            processor.sendKeys();
        }
    }
}
