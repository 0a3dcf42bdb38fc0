package com.apptimize;

/**
 * Holds the view manager for container views.
 */
public class ContainerBinder {
    public ContainerBinder(ViewManager manager) {
    }
}
