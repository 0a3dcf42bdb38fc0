package com.apptimize;

/** The user that events are attributed to. */
final class UserIdentity {
    private final String key;

    UserIdentity(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }
}
