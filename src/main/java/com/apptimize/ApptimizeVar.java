package com.apptimize;

/** A dynamic variable: a named value with a default, which experiments can change. */
public class ApptimizeVar<T> {
    final String name;
    final Class<T> type;
    volatile T value;

    protected ApptimizeVar(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.value = defaultValue;
        VariableRegistry.register(this);
    }

    public T value() {
        return value;
    }
}
