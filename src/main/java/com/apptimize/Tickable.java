/*
 * Interface with a tick() step and a reschedule() hook for requesting the next tick.
 */
package com.apptimize;

public interface Tickable {
    void tick();

    void reschedule();
}
