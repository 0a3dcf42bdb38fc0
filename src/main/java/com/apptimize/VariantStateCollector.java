package com.apptimize;

import java.util.List;

class VariantStateCollector extends VariantVisitor {

    final Experiment experiment;
    final List variants;

    VariantStateCollector(final Experiment experiment, final List variants) {
        this.experiment = experiment;
        this.variants = variants;
    }

    @Override // com.apptimize.VariantVisitor
    public boolean visit(final VariantState variant) {
        variants.add(variant);
        return true;
    }
}
