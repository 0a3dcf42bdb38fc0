package com.apptimize;

/** Remembers the variant being visited while every variant's values are collected, assigned or not. */
class TransformFilter implements TreeNodeListener {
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
