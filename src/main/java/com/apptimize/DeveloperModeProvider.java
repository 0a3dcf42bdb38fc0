package com.apptimize;

/** Tells whether the app runs as a developer build. */
interface DeveloperModeProvider {
    boolean isDeveloperMode();

    boolean isPossiblyDeveloperMode();
}
