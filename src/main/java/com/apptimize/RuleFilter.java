package com.apptimize;

/** Tracks whether the targeting rules of the experiment being visited match the evaluation context. */
class RuleFilter implements TreeNodeListener {
    private final EvaluationContext context;
    private boolean matching = true;

    RuleFilter(EvaluationContext context) {
        this.context = context;
    }

    @Override
    public void onNode(TreeNode node) {
        if (node instanceof VariantProvider) {
            matching = EventEvaluator.matches(((VariantProvider) node).getActiveVariants(), context);
        }
    }

    boolean isMatching() {
        return matching;
    }
}
