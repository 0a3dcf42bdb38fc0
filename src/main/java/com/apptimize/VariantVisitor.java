package com.apptimize;

/**
 * Base visitor implementation that does nothing for all types and returns true
 * for visit(). This lets us implement a visitor by only overriding the
 * visit() functions we care about
 */
public class VariantVisitor implements Visitor
{
    @Override
    public boolean visit(ExperimentGroup v)
    {
        return true;
    }

    @Override
    public boolean visit(Experiment v)
    {
        return true;
    }

    @Override
    public boolean visit(TestDefinition v)
    {
        return true;
    }

    @Override
    public boolean visit(ExperimentData v)
    {
        return true;
    }

    @Override
    public boolean visit(VariantState v)
    {
        return true;
    }

    @Override
    public boolean visit(Config v)
    {
        return true;
    }

    @Override
    public boolean visit(StyleOverride v)
    {
        return true;
    }

    @Override
    public boolean visit(VariantOption v)
    {
        return true;
    }
}
