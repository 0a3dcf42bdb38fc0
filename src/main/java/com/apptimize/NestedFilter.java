package com.apptimize;

import java.util.List;

/**
 * Picks, for each experiment's data, the one variant that the user's bucket falls into, and tracks whether the
 * variant being visited is that one.
 */
class NestedFilter implements TreeNodeListener {
    private AssignmentVisitor assignment;
    private Long experimentSeed;
    private Long selectedId;
    private boolean selected;

    @Override
    public void onNode(TreeNode node) {
        if (node instanceof TestDefinition) {
            experimentSeed = ((TestDefinition) node).getSeed();
            selectedId = null;
        } else if (node instanceof ExperimentData) {
            List<VariantState> variants = ((ExperimentData) node).getVariants();
            selectedId = variants.isEmpty() ? null
                    : variants.get((int) (assignment.bucket(experimentSeed) % variants.size())).getId();
        } else if (node instanceof VariantState) {
            Long id = ((VariantState) node).getId();
            selected = selectedId != null && selectedId.equals(id);
        }
    }

    boolean isSelected() {
        return selected;
    }

    static void setAssignment(NestedFilter filter, AssignmentVisitor assignment) {
        filter.assignment = assignment;
    }
}
