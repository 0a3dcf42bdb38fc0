/*
 * Abstract keyed setting whose getValue may throw JSONException; isEmpty is false unless
 * overridden.
 */
package com.apptimize;

import org.json.JSONException;

public abstract class StoredSetting<T> {

    public boolean isEmpty() {
        return false;
    }

    abstract public String getKey();

    abstract public T getValue() throws JSONException;

    abstract public void onLoaded(T object);

}
