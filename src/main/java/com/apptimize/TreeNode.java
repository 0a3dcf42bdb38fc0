package com.apptimize;

import java.util.List;

/**
 * A node of the metadata tree: it hands itself to a {@link Visitor} and lists its children.
 */
public interface TreeNode {
    /** Calls the visitor's method for this node's type; false asks the walk to stop. */
    boolean accept(Visitor visitor);

    List<TreeNode> getChildren();
}
