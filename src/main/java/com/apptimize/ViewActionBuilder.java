package com.apptimize;

class ViewActionBuilder extends ViewBuilderBase<ViewActionBuilder> {
    protected ViewActionBuilder(BuilderContext base) {
        super(base);
    }

    @Override
    protected ViewActionBuilder self() {
        return this;
    }
}
