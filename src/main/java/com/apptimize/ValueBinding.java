/*
 * Ties one named view property to JSON. getValue and toJson read the property from a view through
 * the accessor and convert it with the converter. setValue runs the reverse path: it coerces the
 * incoming JSON to the kind, converts it, then writes it through the accessor. Every read or write
 * first checks the view against the accessor's view type, and create builds the plain subclass.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named property of a view class: reads the value through a {@link ValueAccessor}, and converts it to and from
 * JSON through a {@link JsonConverter}. S is the JSON type, T the value type, V the view type.
 * Bindings are compared by identity, as they are used as map keys.
 */
public abstract class ValueBinding<S, T, V> {
    static final String NAME_KEY = ViewTracker.STRINGS[16];
    static final String VALUE_KEY = ViewTracker.STRINGS[17];

    /**
     * Factory for a binding with no extra behaviour; name appears in log and error messages and as
     * the NAME_KEY value in toJson.
     */
    public static <S, T, V> ValueBinding<S, T, V> create(String name, ValueCache<S> kind,
                                                         JsonConverter<S, T> converter, ValueAccessor<T, V> accessor) {
        return new Simple<S, T, V>(name, kind, converter, accessor);
    }

    private final String name;
    private final ValueCache<S> kind;
    private final JsonConverter<S, T> converter;
    private final ValueAccessor<T, V> accessor;
    private Method method;

    protected ValueBinding(String name, ValueCache<S> kind, JsonConverter<S, T> converter, ValueAccessor<T, V> accessor) {
        this.name = name;
        this.kind = kind;
        this.converter = converter;
        this.accessor = accessor;
    }

    public String getName() {
        return name;
    }

    public Class<?> getValueType() {
        return converter.getElementType();
    }

    public ValueAccessor<T, V> getAccessor() {
        return accessor;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Rejects views the accessor cannot handle, naming the binding and the view in the message, so
     * getValue and setValue never pass a view of the wrong type on.
     */
    private V cast(View view) throws ResolveException {
        Class<V> cls = accessor.getViewType();
        if (!cls.isInstance(view)) {
            throw new QuietResolveException(name + ": " + view);
        }
        return cls.cast(view);
    }

    public Object getValue(View view) throws JSONException, ResolveException {
        T value;
        try {
            value = accessor.getValue(cast(view));
        } catch (ConversionException e) {
            throw new ResolveException(name + ": " + e.getMessage());
        }
        // A null value or a null conversion result becomes JSONObject.NULL, so toJson still writes
        // the value key instead of dropping it.
        if (value == null) {
            return JSONObject.NULL;
        }
        Object json = converter.toJson(value);
        return json == null ? JSONObject.NULL : json;
    }

    public JSONObject toJson(View view) throws JSONException, ResolveException {
        JSONObject json = new JSONObject();
        json.put(NAME_KEY, name);
        json.put(VALUE_KEY, getValue(view));
        return json;
    }

    public void setValue(View view, Object json) {
        try {
            // JSON null clears the property by passing null to the accessor. Any other value goes
            // through kind.coerce first, so an INTEGER kind turns 2.7 into 2 before fromJson sees
            // it.
            T value = json == null || json == JSONObject.NULL ? null : converter.fromJson(kind.coerce(json));
            accessor.setValue(cast(view), value);
        } catch (ResolveException e) {
            Logger.warn(ViewBindingResolver.TAG, name, e);
        } catch (RuntimeException e) {
            Logger.warn(ViewBindingResolver.TAG, name, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private static final class Simple<S, T, V> extends ValueBinding<S, T, V> {
        Simple(String name, ValueCache<S> kind, JsonConverter<S, T> converter, ValueAccessor<T, V> accessor) {
            super(name, kind, converter, accessor);
        }
    }
}
