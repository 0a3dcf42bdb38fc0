package com.apptimize;

/** Source of the experiments; its listeners run after each new set of experiments is processed. */
interface ExperimentsManager {
    void addListener(Runnable listener);
}
