package com.apptimize;

import org.json.JSONException;

public abstract class ConfigSource2<T> {

    public boolean isRequired() {
        return false;
    }

    abstract public String getKey();

    abstract public T getFallback() throws JSONException;

    abstract public void onLoaded(T object);

}
