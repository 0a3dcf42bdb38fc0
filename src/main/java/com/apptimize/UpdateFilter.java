package com.apptimize;

/** Remembers the variant being visited, so that the values below it are recorded under it. */
class UpdateFilter implements TreeNodeListener {
    private VariantState variant;

    @Override
    public void onNode(TreeNode node) {
        if (node instanceof VariantState) {
            variant = (VariantState) node;
        }
    }

    VariantState getVariant() {
        return variant;
    }
}
