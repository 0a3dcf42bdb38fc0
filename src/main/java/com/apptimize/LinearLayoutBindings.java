/*
 * Registers the LinearLayout gravity binding. The key is unmasked when the class loads, and the
 * gravity accessor is wrapped by RelayoutAccessor. IntegerBindingFactory checks the accessor
 * against LinearLayout, and then the registry registers and binds it.
 */
package com.apptimize;

import android.widget.LinearLayout;

public class LinearLayoutBindings {

  private static final String viewKey;
  // Decodes the XOR-masked view key.
  static {
    // Each char is XORed with the key for its index modulo 5, and the five keys repeat along the
    // string.
    char[] current = "".toCharArray();
    int i = 0;
    while (i < current.length) {
      char key;
      switch (i % 5) {
        case 0: {
          key = 73;
          break;
        }
        case 1: {
          key = 63;
          break;
        }
        case 2: {
          key = 41;
          break;
        }
        case 3: {
          key = 126;
          break;
        }

        default: {
          key = 5;
          break;
        }
      }
      current[i] = (char) (current[i] ^ key);
      i++;
    }
    viewKey = new String(current).intern();
  }

  static final String tag = LinearLayoutBindings.class.getSimpleName();

  public static void register(ViewBindingResolver registry) {
    // create throws IllegalArgumentException unless the accessor's view type is LinearLayout or a
    // subclass, so registration fails at once.
    registry.registerAndBind(IntegerBindingFactory.create(viewKey, RelayoutAccessor.wrap(new LinearLayoutGravity()), LinearLayout.class));
  }
}
