package com.apptimize;

import java.util.List;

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
            matching = matches(((VariantProvider) node).getActiveVariants());
        }
    }

    private boolean matches(List<TargetingRule> rules) {
        if (rules != null) {
            for (TargetingRule rule : rules) {
                Boolean result = rule.evaluate(context);
                if (result == null || !result) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean isMatching() {
        return matching;
    }
}
