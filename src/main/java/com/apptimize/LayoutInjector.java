package com.apptimize;

import android.widget.LinearLayout;

public class LayoutInjector {

  private static final String viewKey;
  // Decodes the XOR-masked view key.
  static {
    char[] current = "".toCharArray();
    int i = 0;
    while (i < current.length) {
      char udata_;
      switch (i % 5) {
        case 0: {
          udata_ = 73;
          break;
        }
        case 1: {
          udata_ = 63;
          break;
        }
        case 2: {
          udata_ = 41;
          break;
        }
        case 3: {
          udata_ = 126;
          break;
        }

        default: {
          udata_ = 5;
          break;
        }
      }
      current[i] = (char) (current[i] ^ udata_);
      i++;
    }
    viewKey = new String(current).intern();
  }

  static final String tag = LayoutInjector.class.getSimpleName();

  public static void attachLayout(ViewBindingResolver registry) {
    registry.registerAndBind(ViewFactory.create(viewKey, RelayoutAccessor.wrap(new LinearLayoutGravity()), LinearLayout.class));
  }
}
