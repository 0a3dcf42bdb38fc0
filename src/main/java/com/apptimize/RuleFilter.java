package com.apptimize;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Tracks whether the targeting rules of the node being visited match the evaluation context: its own rules and those
 * of every node above it (the metadata, the test, the variant container, the variant).
 */
class RuleFilter implements TreeNodeListener {
    private final EvaluationContext context;
    /** The nodes from the root down to the one being visited, each with whether it and those above it match. */
    private final Deque<TreeNode> path = new ArrayDeque<TreeNode>();
    private final Deque<Boolean> matches = new ArrayDeque<Boolean>();

    RuleFilter(EvaluationContext context) {
        this.context = context;
    }

    @Override
    public void onNode(TreeNode node) {
        while (!path.isEmpty() && !path.peek().getChildren().contains(node)) {
            path.pop();
            matches.pop();
        }
        boolean above = matches.isEmpty() || matches.peek();
        path.push(node);
        matches.push(above && (!(node instanceof RuleProvider)
                || EventEvaluator.matches(((RuleProvider) node).getActiveRules(), context)));
    }

    boolean isMatching() {
        return matches.isEmpty() || matches.peek();
    }
}
