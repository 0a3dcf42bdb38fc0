package com.apptimize;

public class ExtendedBuilder extends ActionBuilder<ExtendedBuilder> {

    protected ExtendedBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public ExtendedBuilder self() {
        return this;
    }
}
