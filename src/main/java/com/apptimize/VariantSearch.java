package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Looks for the variant with the given id; stops the walk once it is found.
 */
class VariantSearch extends VariantVisitor {
    final long variantId;
    final AtomicReference<VariantState> result;

    VariantSearch(long variantId, AtomicReference<VariantState> result) {
        this.variantId = variantId;
        this.result = result;
    }

    @Override
    public boolean visit(VariantState v) {
        if (v.getId() != null && v.getId().longValue() == variantId) {
            result.set(v);
            return false;
        }
        return true;
    }
}
