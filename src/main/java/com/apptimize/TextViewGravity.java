/*
 * Base for TextView gravity accessors, with shared start and end instances.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class TextViewGravity implements ValueAccessor<Integer, TextView> {
    public static final TextViewGravity startGravity = new StartGravity();
    public static final TextViewGravity endGravity = new EndGravity();

    /**
     * Replaces only the masked bits. For example, gravity 0x33, mask 0x07 and flags 0x05 give 0x30
     * | 0x05 = 0x35.
     */
    static void setGravityFlags(TextView view, int flags, int flagMask) {
        int oldBits = view.getGravity() & ~flagMask;
        int newBits = flags & flagMask;
        view.setGravity(oldBits | newBits);
    }
}
