/*
 * Tickable that steps a SessionManager while holding its lock. INITIAL becomes STARTED with
 * begin(), RUNNING calls advance(), and reschedule queues the next tick with a delay of 5.
 */
package com.apptimize;

class StateTickHandler implements Tickable {


    final SessionManager sessionManager;

    StateTickHandler(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public void tick() {
        synchronized( sessionManager ){
            if(sessionManager.state == State.INITIAL) {

                sessionManager.state = State.STARTED;
                sessionManager.begin();

                // Without bypassLoops the starting tick ends here; with it, the tick falls through
                // to the RUNNING check.
                if( !CommandProcessor.bypassLoops ) {
                    return;
                }
            }

            if(sessionManager.state == State.RUNNING) {
                sessionManager.advance();
            }
        }
    }

    @Override
    public void reschedule() {
        sessionManager.ticker.schedule(5L);
    }
}
