/*
 * Holds the last assignment results through its own SettingsStore, whose one ResultsSetting writes
 * the results field when loading at construction and on refresh.
 */
package com.apptimize;

/** Keeps the last variant assignment results across launches, as a setting of its own SettingsStore. */
public class ResultsStore implements SyncedComponent {
    static final String tag = ResultsStore.class.getSimpleName();

    /**
     * Volatile so that a value replaced by loading is seen by readers on other threads.
     */
    volatile AssignmentResults results;
    private final SettingsStore settings;

    public ResultsStore(EventStore store, SdkContext environment) {
        settings = new SettingsStore(this, store, environment);
        settings.register(SettingsStore.jsonObjectParser, new ResultsSetting(this, environment));
        settings.loadAll();
    }

    public AssignmentResults getResults() {
        return results;
    }

    @Override
    public void refresh() {
        settings.loadAll();
    }

    @Override
    public void stop() {
        settings.flushDelayed();
    }

    @Override
    public void notifySaved() {
    }

    @Override
    public long getChecksum() {
        // Read once into a local so a concurrent replacement cannot split the null check from its
        // use; the checksum covers assignment keys only and is 0 when nothing is loaded.
        AssignmentResults current = results;
        return current == null ? 0 : DataCodec.hashObject(current.getAssignments().keySet());
    }
}
