package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A leaf of the metadata tree that visitors see as an option of the metadata (see {@link Metric}).
 */
public abstract class VariantOption implements TreeNode {

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
