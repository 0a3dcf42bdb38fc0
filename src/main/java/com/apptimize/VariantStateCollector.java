/*
 * Visitor that adds every VariantState it is handed to the caller's list, answering true each
 * time.
 */
package com.apptimize;

import java.util.List;

class VariantStateCollector extends VariantVisitor {

    final List variants;

    VariantStateCollector(final List variants) {
        this.variants = variants;
    }

    @Override
    public boolean visit(final VariantState variant) {
        variants.add(variant);
        return true;
    }
}
