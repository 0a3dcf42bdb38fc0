package com.apptimize;

import java.util.List;

/**
 * Visitor that adds every visited {@link VariantState} and
 * {@link TestDefinition} to the given list.
 */
class VariantCollector extends VariantVisitor
{
    VariantCollector(List variants)
    {
        this.variants = variants;
    }

    @Override
    public boolean visit(VariantState v)
    {
        variants.add(v);
        return true;
    }

    @Override
    public boolean visit(TestDefinition v)
    {
        variants.add(v);
        return true;
    }

    final List variants;

}
