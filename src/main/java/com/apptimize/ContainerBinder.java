package com.apptimize;

/**
 * Holds the view manager for container views.
 */
public class ContainerBinder {
    private final ViewManager manager;

    public ContainerBinder(ViewManager manager) {
        this.manager = manager;
    }
}
