/*
 * Task that copies one attribute from the current TestManager's attribute store into ref. When
 * there is no manager, no store or no such key, ref keeps whatever it held before.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads a user attribute. */
class AttributeTask extends SdkMessage {
    final AttributeGetter getter;
    final AtomicReference<Object> ref;

    AttributeTask(AttributeGetter getter, AtomicReference<Object> ref) {
        this.getter = getter;
        this.ref = ref;
    }

    @Override
    public void run() {
        TestManager manager = TestManager.current;
        if (manager != null && manager.attributes != null && manager.attributes.hasKey(getter.attributeName)) {
            ref.set(manager.attributes.get(getter.attributeName));
        }
    }
}
