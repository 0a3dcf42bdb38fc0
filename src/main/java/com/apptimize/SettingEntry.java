package com.apptimize;

/** One registered setting of a SettingsStore: the setting and the lookup that parses its stored text. */
final class SettingEntry<T> {
    private KeyedLookup<T> lookup;
    private StoredSetting<T> setting;

    SettingEntry(Object tag) {
    }

    static <T> KeyedLookup<T> _access$200(SettingEntry<T> entry) {
        return entry.lookup;
    }

    static <T> KeyedLookup<T> _access$202(SettingEntry<T> entry, KeyedLookup<T> lookup) {
        entry.lookup = lookup;
        return lookup;
    }

    static <T> StoredSetting<T> _access$300(SettingEntry<T> entry) {
        return entry.setting;
    }

    static <T> StoredSetting<T> _access$302(SettingEntry<T> entry, StoredSetting<T> setting) {
        entry.setting = setting;
        return setting;
    }
}
