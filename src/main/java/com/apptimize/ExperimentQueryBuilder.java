package com.apptimize;

class ExperimentQueryBuilder extends ConfigurableBuilder<ExperimentQueryBuilder> {
    protected ExperimentQueryBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected ExperimentQueryBuilder self() {
        return this;
    }
}
