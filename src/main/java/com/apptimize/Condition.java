package com.apptimize;

/**
 * An item that fires its event when the view event of its type happens (for example start or stop).
 */
public class Condition extends Item {
    private final String type;

    public Condition(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
