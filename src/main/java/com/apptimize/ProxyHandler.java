/*
 * Serves as the InvocationHandler behind a CallbackProxy, turning selected interface calls into
 * owner.handleCallback(). Object methods get identity-based answers; a call whose method name
 * matches one of two decoded names triggers the callback, and other calls are only logged.
 * Exceptions are caught and logged, and non-Object calls return null.
 */
package com.apptimize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ProxyHandler implements InvocationHandler{
    final CallbackProxy owner;

    private static final String[] strings;

    // XOR-decodes the string table
    static {
        final String[] encoded = { "", "", "", "" };
        final int[] key = { 19, 74, 115, 10, 73 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
                i++;
            }
            strings[n] = new String(chars).intern();
        }
    }
    
    ProxyHandler(CallbackProxy owner)
    {
        this.owner = owner;
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // equals, hashCode and toString on the proxy also route through invoke, so they are
        // answered here by identity: the proxy equals only itself.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                // Reached for toString, giving the tag followed by the identity hash in hex.
                default: return CallbackProxy.TAG + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        try {
          if (method.getName().equals(strings[3]) || method.getName().equals(strings[1])) {
            owner.handleCallback();
            // With debugFlag off, callback calls return right away and skip the debug log below.
            if (!Apptimize.debugFlag) {
              return null;
            }
          }

          Logger.debug(CallbackProxy.TAG, strings[0] + method.getName());
        } catch (Exception e) {
          Logger.info(CallbackProxy.TAG, strings[2], e);
        }
        return null;
    }
}
