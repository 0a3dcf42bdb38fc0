package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registry of {@link ValueBinding} instances, keyed by class name and binding name.
 *
 * <p>{@link #register} stores a binding; {@link #registerAndBind} also attaches
 * the binding's getter through a {@link BindingHook}.</p>
 *
 * <p>{@link #collectViewData} gathers the JSON values of all bindings registered
 * for the class of a view and for its superclasses. A binding that fails is
 * logged and skipped, so the other bindings still contribute data.</p>
 *
 * @see ValueBinding
 */
public class ViewBindingResolver
{
    /** Logging tag derived from this class's simple name. */
    public static final String TAG = ViewBindingResolver.class.getSimpleName();

    private static final String[] STRINGS;

    static
    {
        final String[] strings = new String[8];
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode:
        while (true)
        {
            final int currentCase = nextCase;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int pos = 0;
            final int limit = length;
            int state;
            if (length == 1)
            {
                state = 0;
            }
            else
            {
                state = 1;
            }
            while (true)
            {
                if (state == 0)
                {
                    int at = pos;
                    while (true)
                    {
                        final char ch = chars[at];
                        int key;
                        switch (pos % 5)
                        {
                            case 0:
                                key = 116;
                                break;
                            case 1:
                                key = 23;
                                break;
                            case 2:
                                key = 48;
                                break;
                            case 3:
                                key = 41;
                                break;
                            default:
                                key = 45;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    final String decoded = new String(chars).intern();
                    switch (currentCase)
                    {
                        case 0:
                            strings[index] = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            strings[index] = decoded;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            strings[index] = decoded;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decode;
                        case 3:
                            strings[index] = decoded;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue decode;
                        case 4:
                            strings[index] = decoded;
                            index = 6;
                            encoded = "";
                            nextCase = 5;
                            continue decode;
                        case 5:
                            strings[index] = decoded;
                            index = 7;
                            encoded = "";
                            nextCase = 6;
                            continue decode;
                        case 6:
                            strings[index] = decoded;
                            STRINGS = strings;
                            break decode;
                        default:
                            strings[index] = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Logs a warning when a binding whose value type is a Drawable or an
     * {@link ImageValue} has a name that {@link ImageLoader} does not know.
     */
    private static void validateTarget(final ValueBinding<?, ?, ?> propBinding) {
        final Class<?> type = propBinding.getValueType();
        if ((Drawable.class.isAssignableFrom(type) || ImageValue.class.isAssignableFrom(type))
                && !ImageLoader.isKnownKey(propBinding.getName())) {
            Logger.warning(TAG, STRINGS[6] + propBinding.getName() + STRINGS[7]);
        }
    }

    /**
     * Stores a binding in the registry.
     *
     * @param propBinding Binding to store.
     * @return The stored binding (same instance passed in).
     */
    public ValueBinding register(final ValueBinding<?, ?, ?> propBinding) {
        final int mode = FlowFlags.mode;
        final Class cls = propBinding.getAccessor().getViewType();
        final String className = cls.getName();

        validateTarget(propBinding);

        if (!bindingsByClass.containsKey(className)) {
            bindingsByClass.put(className, new HashMap());
        }
        bindingsByClass.get(className).put(propBinding.getName(), propBinding);

        if (mode != 0) {
            RuntimeFlags.debugEnabled = !RuntimeFlags.debugEnabled;
        }

        return propBinding;
    }

    /**
     * Hooks the given getter method for the binding and caches it on the binding.
     *
     * @param propBinding Binding to cache the method on.
     * @param method The method to try to attach to the binding.
     */
    private void bindMethod(final ValueBinding<?, ?, ?> propBinding, final Method method) {
        if (method == null) {
            Logger.severe(TAG, STRINGS[4] + propBinding);
            return;
        }

        if (viewManager != null) {
            ReflectionUtils.registerHook(method, new BindingHook(viewManager, propBinding, method));
            propBinding.setMethod(method);
            if (FlowFlags.mode == 0) {
                return;
            }
        }
        Logger.warning(TAG, STRINGS[5]);
    }

    /**
     * Registers the binding and attaches its getter.
     * @param propBinding binding to register
     * @return the same binding
     */
    public <S, T, V> ValueBinding<S, T, V> registerAndBind(final ValueBinding<S, T, V> propBinding) {
        register(propBinding);

        try {
            bindMethod(propBinding, propBinding.getAccessor().getGetterMethod());
        }
        catch (final java.lang.NoSuchMethodException e) {
            Logger.errorWithCause(TAG, STRINGS[0] + propBinding.getName(), e);
        }
        return propBinding;
    }

    /**
     * Attaches the given method to an already registered binding.
     * @param propertyBinding the binding to attach the method to
     * @param method the method to attach
     */
    public void attachMethod(final ValueBinding<?, ?, ?> propertyBinding, final Method method) {
        bindMethod(propertyBinding, method);
    }

    /**
     * Find the ValueBinding which obtains a property of the given object and hook name.
     * @param element the element to find a hook for
     * @param name the name of the hook to find
     * @return A hook if there is one, null if not
     */
    public ValueBinding<?, ?, ?> findBinding(Object element, String name) {
        return findBindingInHierarchy(element.getClass(), name);
    }

    /**
     * Recursive search through the class hierarchy
     */
    private ValueBinding<?, ?, ?> findBindingInHierarchy(Class<?> elementClass, String name) {
        if (elementClass == null) {
            return null;
        }
        else {
            Map<String, ValueBinding<?, ?, ?>> classBindings = bindingsByClass.get(elementClass.getName());

            if (classBindings != null && classBindings.containsKey(name)) {
                return classBindings.get(name);
            }
            return findBindingInHierarchy(elementClass.getSuperclass(), name);
        }
    }

    public JSONArray collectViewData(final View mainView) {
        final int mode = FlowFlags.mode;
        Class viewClass = mainView.getClass();
        JSONArray jsonProperties = new JSONArray();

        // Loop to find properties defined on View or its superclasses
        // so that we find properties defined in abstract classes as well.
        while (viewClass != null) {
            final Map<String, ValueBinding<?, ?, ?>> bindings = bindingsByClass.get(viewClass.getName());
            if (bindings != null || mode != 0) {
                for (final ValueBinding propertyBinding : bindings.values()) {
                    try {
                        // Grab the property value for the control we're looking for.
                        final JSONObject prop = propertyBinding.toJson(mainView);
                        if (prop != null) {
                            jsonProperties.put(prop);
                        }
                        else {
                            Logger.verbose(TAG, String.format(STRINGS[1], propertyBinding.getName(), mainView));
                            if (mode != 0) {
                                jsonProperties.put(prop);
                            }
                        }
                    }
                    catch (final JSONException ex) {
                        Logger.debugWithCause(TAG, String.format(STRINGS[2], propertyBinding.getName(), mainView), ex);
                    }
                    catch (final ResolveException ex) {
                        if (!(ex instanceof QuietResolveException) || DebugSettings.logAllErrors || mode != 0) {
                            Logger.warningWithCause(TAG, String.format(STRINGS[3], propertyBinding.getName(), mainView), ex);
                        }
                    }
                    if (mode != 0) {
                        break;
                    }
                }
            }
            viewClass = viewClass.getSuperclass();
            if (mode != 0) {
                break;
            }
        }
        return jsonProperties;
    }

    /**
     * Set the ViewManager which is passed to method hooks.
     * @param viewManager the manager to use
     */
    public void setViewManager(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }


    ////// Private //////

    /**
     * - Key is the class name of a View.
     * - Value maps binding names to their ValueBinding instances.
     */
    private final Map<String, Map<String, ValueBinding<?, ?, ?>>> bindingsByClass = new HashMap();

    /**
     * Manager passed to method hooks.
     */
    private ViewManager viewManager;
}
