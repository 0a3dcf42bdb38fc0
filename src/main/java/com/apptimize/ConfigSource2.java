package com.apptimize;

public abstract class ConfigSource2<T> {

    public boolean isRequired() {
        return false;
    }

    abstract public String getKey();

    abstract public T getFallback();

    abstract public void onLoaded(T object);

}
