package com.apptimize;

class IndexedActionBuilder extends IndexedBuilder<IndexedActionBuilder> {
    protected IndexedActionBuilder(BuilderContext base) {
        super(base);
    }

    @Override
    protected IndexedActionBuilder self() {
        return this;
    }
}
