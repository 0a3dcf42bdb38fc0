package com.apptimize;

/**
 * Item that sets a view property: the property's key, its JSON value and the qualifier naming the value's form.
 */
public class PropertyMapping extends Item {
    private final String key;
    private final Object value;
    private final String qualifier;

    public PropertyMapping(String key, Object value, String qualifier) {
        this.key = key;
        this.value = value;
        this.qualifier = qualifier;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getQualifier() {
        return qualifier;
    }
}
