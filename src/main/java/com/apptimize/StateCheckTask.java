/*
 * Under the session manager's lock, calls proceed only while its state is WAITING. Any other state
 * leaves the manager untouched.
 */
package com.apptimize;

class StateCheckTask extends SdkMessage {
    final SessionManager owner;

    StateCheckTask(SessionManager sessionManager) {
        this.owner = sessionManager;
    }

    @Override
    public void run() {
        synchronized (this.owner) {
            if (this.owner.state == State.WAITING) {
                this.owner.proceed();
            }
        }
    }
}
