package com.apptimize;

/**
 * Hands a walked node on to whatever listens.
 */
abstract class TreeNodeHandler {
    public abstract void dispatch(TreeNode node);
}
