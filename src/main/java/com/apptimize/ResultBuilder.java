package com.apptimize;

class ResultBuilder extends SamplingBuilder<ResultBuilder> {
    protected ResultBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected ResultBuilder self() {
        return this;
    }
}
