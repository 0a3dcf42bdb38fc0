/*
 * Declares one boolean visit overload for each of eight data types, so the overload chosen follows
 * the argument's static type.
 */
package com.apptimize;

/**
 * Visitor with one method per visited data type.
 */
public interface Visitor {
    public boolean visit(ExperimentGroup data);

    public boolean visit(Experiment data);

    public boolean visit(TestDefinition data);

    public boolean visit(ExperimentData data);

    public boolean visit(VariantState data);

    public boolean visit(Config data);

    public boolean visit(StyleOverride data);

    public boolean visit(VariantOption data);
}
