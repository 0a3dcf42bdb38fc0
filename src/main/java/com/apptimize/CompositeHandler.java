/*
 * Combines two visitors so every node type is handed to the first and then to the second.
 */
package com.apptimize;

/** Passes every visit to two visitors; the walk goes on below a node only if both want it to. */
class CompositeHandler implements Visitor {
    private final Visitor first;
    private final Visitor second;

    CompositeHandler(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(ExperimentGroup v) {
        // The non-short-circuit & calls second.visit even when first returns false, so both
        // visitors see every node they reach; the walk goes below the node only when both return
        // true. For example, if first returns false and second returns true, both still run, the
        // result is false, and the children are skipped. The other overloads follow the same rule.
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(Experiment v) {
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(TestDefinition v) {
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(ExperimentData v) {
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(VariantState v) {
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(Config v) {
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(StyleOverride v) {
        return first.visit(v) & second.visit(v);
    }

    @Override
    public boolean visit(VariantOption v) {
        return first.visit(v) & second.visit(v);
    }
}
