/*
 * Proxy handler that turns every call into a tracked event. The first argument is the event name
 * and the second an optional JSONObject of parameters. The parameters are turned into a map and
 * filtered with Util.filterByKeyType for String, then passed to the runner's event tracker as a
 * JSON-sourced event. A JSONException is logged under the runner's tag, and each call returns
 * null.
 */
package com.apptimize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonEventHandler implements InvocationHandler {

    private static final String errorMessage;
    static {
        // Unmasked once, when the class loads.
        errorMessage = unmask("");
    }

    final ModuleRunner runner;

    JsonEventHandler(ModuleRunner runner) {
        this.runner = runner;
    }

    // The message is stored XOR-masked.
    private static String unmask(String value) {
        // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat in
        // order along the string.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        // This expects at least two arguments; a non-String name or a non-JSONObject second
        // argument throws ClassCastException.
        final String eventName = (String) args[0];
        final JSONObject params = (JSONObject) args[1];
        try {
            // With no params the tracker gets an empty map, not null.
            Map<String, Object> stringParams = new HashMap<String, Object>();
            if (null != params) {
                stringParams = Util.filterByKeyType(JsonUtils.toMap(params), String.class);
            }
            runner.eventTracker.track(eventName, EventSource.JSON, stringParams);
        } catch (JSONException e) {
            Logger.exception(ModuleRunner.tag, errorMessage, e);
        }
        // The proxied methods must return void or an object type, because a primitive return type
        // cannot take null.
        return null;
    }

}
