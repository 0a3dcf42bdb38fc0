package com.apptimize;

/** Keeps the last variant assignment results across launches, as a setting of its own SettingsStore. */
public class ConfigStore implements ConfigSource {
    static final String tag = ConfigStore.class.getSimpleName();

    volatile AssignmentResults config;
    private final SettingsStore settings;

    public ConfigStore(EventStore store, SdkContext environment) {
        settings = new SettingsStore(this, store, environment);
        settings.register(SettingsStore.jsonObjectSerializer, new EnvConfigSource(this, environment));
        settings.loadAll();
    }

    public AssignmentResults getConfig() {
        return config;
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
        AssignmentResults results = config;
        return results == null ? 0 : DataCodec.hashObject(results.getAssignments().keySet());
    }
}
