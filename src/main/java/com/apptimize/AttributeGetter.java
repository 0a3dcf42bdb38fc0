/*
 * Provider whose get() runs an AttributeTask through MainThread.run and returns the value that
 * task left in a shared holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeGetter extends NamedProvider<Object> {
    final String attributeName;

    AttributeGetter(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object get() {
        // The holder starts at null, so get() returns null when the task stores nothing.
        AtomicReference<Object> ref = new AtomicReference<Object>(null);
        MainThread.run(new AttributeTask(this, ref));
        return ref.get();
    }
}
