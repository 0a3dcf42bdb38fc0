package com.apptimize;

class TimedBuilder extends KeyedBuilder<TimedBuilder> {
    protected TimedBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected TimedBuilder self() {
        return this;
    }
}
