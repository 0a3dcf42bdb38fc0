package com.apptimize;

/**
 * Told of every node a {@link NodeFilter} walks through, before the node reaches the wrapped visitor.
 */
public interface TreeNodeListener {
    boolean flag = false;

    void onNode(TreeNode node);
}
