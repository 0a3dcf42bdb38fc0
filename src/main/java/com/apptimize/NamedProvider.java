package com.apptimize;

public abstract class NamedProvider<E> implements Provider<E> {

    /**
     * Return the name computed for this provider.
     */
    public String getName() {
        return name;
    }

    private String name = AgentHooks.nameOf(this);
    public static int debug, mode;
}
