package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewPropertySyncTask extends SdkMessage {
    final ViewTracker outer;
    final View val$view;

    @Override
    public void run() {
        boolean flag = SdkFlags.debugEnabled;
        Object obj = new HashSet();
        for (PropertyMapping m : outer.state.getRules()) {
            ValueBinding ValueBinding = outer.bindingResolver.findBinding(val$view, m.getProperty());
            if (ValueBinding != null)
                ((Set) (obj)).add(ValueBinding);
            if (flag)
                break;
        }
        outer.applyOverrides((Set) (obj));
        boolean flag1 = false;
        for (PropertyMapping m : outer.state.getRules()) {
            ValueBinding ValueBinding = outer.bindingResolver.findBinding(val$view, m.getProperty());
            if (ValueBinding == null) {
                Logger.debug(ViewTracker.LOG_TAG, String.format(decodedStrings[2],
                        val$view.toString(), m.getProperty()));
                if ((!flag)) continue;
            }

            boolean flag2 = outer.updating;
            outer.updating = true;
            try {
                Object obj1 = ValueBinding.getValue(val$view);
                if (!outer.overrideValues.containsKey(ValueBinding))
                    outer.overrideValues.put(ValueBinding, obj1);

                if (!JsonUtils.jsonEquals(obj1, m.getValue())) {
                    ValueBinding.setValue(val$view, m.getValue());
                    flag1 = true;
                }

          } catch (JSONException jsonexception0) {
              Logger.error(ViewTracker.LOG_TAG, decodedStrings[0] + ValueBinding.getName(), jsonexception0);
          } catch (ResolveException resolveexception) {
              Logger.error(ViewTracker.LOG_TAG, decodedStrings[1] + ValueBinding.getName(), resolveexception);
          } finally {
              outer.updating = flag2;
          }
            if (flag)
                break;
        }

        if(!outer.overrideValues.isEmpty() && flag1) {
            val$view.requestLayout();
        }

    }

    ViewPropertySyncTask(ViewTracker viewtracker, View view) {
        super();
        outer = viewtracker;
        val$view = view;
    }
    private static final String[] decodedStrings;

    static {
        // Strings are stored XOR-encoded with a five-value rotating key
        decodedStrings = new String[] {
            decode(""),
            decode(""),
            decode("")
        };
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
