package com.apptimize;

import java.util.Set;

/** Tracks whether the variant being visited is one of the given (forced or already tracked) variant ids. */
class TrackedFilter implements TreeNodeListener {
    private final Set<Long> tracked;
    private boolean current;

    TrackedFilter(Set<Long> tracked) {
        this.tracked = tracked;
    }

    @Override
    public void onNode(TreeNode node) {
        if (node instanceof VariantState) {
            current = tracked.contains(((VariantState) node).getId());
        }
    }

    boolean isTracked() {
        return current;
    }
}
