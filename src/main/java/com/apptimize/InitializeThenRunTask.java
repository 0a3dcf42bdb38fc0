/*
 * Marks the simple task initialized under its lock, then runs the wrapped task outside that lock.
 */
package com.apptimize;

class InitializeThenRunTask extends SdkMessage {
    final SimpleTask owner;

    InitializeThenRunTask(SimpleTask simpleTask) {
        this.owner = simpleTask;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            this.owner.initialized = true;
        }
        this.owner.task.run();
    }
}
