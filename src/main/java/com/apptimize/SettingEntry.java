package com.apptimize;

/** One registered setting of a SettingsStore: the setting and the lookup that parses its stored text. */
final class SettingEntry<T> {
    private KeyedLookup<T> lookup;
    private StoredSetting<T> setting;

    static <T> KeyedLookup<T> getLookup(SettingEntry<T> entry) {
        return entry.lookup;
    }

    static <T> KeyedLookup<T> setLookup(SettingEntry<T> entry, KeyedLookup<T> lookup) {
        entry.lookup = lookup;
        return lookup;
    }

    static <T> StoredSetting<T> getSetting(SettingEntry<T> entry) {
        return entry.setting;
    }

    static <T> StoredSetting<T> setSetting(SettingEntry<T> entry, StoredSetting<T> setting) {
        entry.setting = setting;
        return setting;
    }
}
