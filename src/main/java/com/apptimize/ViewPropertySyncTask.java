/*
 * Applies a tracker's property rules to a view in two passes. The first pass resolves a binding
 * for each rule key and passes that set to applyOverrides. The second pass reads each binding's
 * current value and keeps the first value seen as an override. It then writes the rule's value
 * wherever the two differ. A layout pass is requested only if some value was written.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewPropertySyncTask extends SdkMessage {
    final ViewTracker node;
    final View view;

    @Override
    public void run() {
        boolean flag = SdkFlags.debugEnabled;
        // Keys that resolve to no binding are left out of this set.
        Set<ValueBinding> setBindings = new HashSet<>();
        for (PropertyMapping m : node.state.getRules()) {
            ValueBinding binding = node.bindingResolver.findBinding(view, m.getKey());
            if (binding != null)
                setBindings.add(binding);
            // A set debug flag stops each loop after the first rule.
            if (flag)
                break;
        }
        node.applyOverrides(setBindings);
        boolean changed = false;
        for (PropertyMapping m : node.state.getRules()) {
            ValueBinding binding = node.bindingResolver.findBinding(view, m.getKey());
            if (binding == null) {
                Logger.debug(ViewTracker.LOG_TAG, String.format(decodedStrings[2],
                        view.toString(), m.getKey()));
                // An unresolved key is logged and, unless the debug flag is set, skipped.
                if (!flag) continue;
            }

            // The updating flag is raised for the read and write and restored in finally, whatever
            // the outcome.
            boolean previousUpdating = node.updating;
            node.updating = true;
            try {
                Object value = binding.getValue(view);
                // Only the first value seen for a binding is kept, so a later run does not replace
                // the stored value with one this task already wrote.
                if (!node.overrideValues.containsKey(binding))
                    node.overrideValues.put(binding, value);

                // Values are compared as JSON, so an equal value causes no write and leaves
                // changed false.
                if (!JsonUtils.jsonEquals(value, m.getValue())) {
                    binding.setValue(view, m.getValue());
                    changed = true;
                }

          } catch (JSONException e) {
              // A failure is logged with the binding name and does not stop the remaining rules.
              Logger.error(ViewTracker.LOG_TAG, decodedStrings[0] + binding.getName(), e);
          } catch (ResolveException e) {
              Logger.error(ViewTracker.LOG_TAG, decodedStrings[1] + binding.getName(), e);
          } finally {
              node.updating = previousUpdating;
          }
            if (flag)
                break;
        }

        // requestLayout runs only when overrides exist and at least one write happened.
        if(!node.overrideValues.isEmpty() && changed) {
            view.requestLayout();
        }

    }

    ViewPropertySyncTask(ViewTracker viewNode, View boundView) {
        super();
        node = viewNode;
        view = boundView;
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

    /**
     * XORs each char with a key picked by its position mod 5, so position 5 uses the index-0 key
     * 123; the result is interned on return.
     */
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
