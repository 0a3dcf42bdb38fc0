package com.apptimize;

/** One registered setting of a SettingsStore: the setting and the parser of its stored text. */
final class SettingEntry<T> {
    private ValueParser<T> parser;
    private StoredSetting<T> setting;

    static <T> ValueParser<T> getParser(SettingEntry<T> entry) {
        return entry.parser;
    }

    static <T> ValueParser<T> setParser(SettingEntry<T> entry, ValueParser<T> parser) {
        entry.parser = parser;
        return parser;
    }

    static <T> StoredSetting<T> getSetting(SettingEntry<T> entry) {
        return entry.setting;
    }

    static <T> StoredSetting<T> setSetting(SettingEntry<T> entry, StoredSetting<T> setting) {
        entry.setting = setting;
        return setting;
    }
}
