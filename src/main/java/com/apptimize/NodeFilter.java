package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the metadata tree depth first. Each node is first shown to the listeners added with
 * {@link #addFilter}, then handed to the wrapped visitor if {@link #accept(TreeNode)} lets it
 * through, then its children are walked if {@link #accept(ListNode)} lets them through.
 * The walk stops when the wrapped visitor returns false.
 */
abstract class NodeFilter implements Visitor {
    final Visitor visitor;
    final List<TreeNodeListener> listeners = new ArrayList<TreeNodeListener>();
    private final TreeNodeHandler handler = new ListenerDispatcher(this);

    NodeFilter(Visitor visitor) {
        this.visitor = visitor;
    }

    NodeFilter addFilter(TreeNodeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Whether the node is handed to the wrapped visitor. */
    public abstract boolean accept(TreeNode node);

    /** Whether the walk goes on into this chain of children (null when there are none). */
    public abstract boolean accept(ListNode<TreeNode> children);

    private boolean walk(TreeNode node) {
        handler.dispatch(node);
        if (accept(node) && !node.accept(visitor)) {
            return false;
        }
        ListNode<TreeNode> children = ListNode.fromList(node.getChildren());
        if (accept(children)) {
            for (ListNode<TreeNode> child = children; child != null; child = child.getNext()) {
                if (!walk(child.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean visit(ExperimentGroup v) {
        return walk(v);
    }

    @Override
    public boolean visit(Experiment v) {
        return walk(v);
    }

    @Override
    public boolean visit(TestDefinition v) {
        return walk(v);
    }

    @Override
    public boolean visit(ExperimentData v) {
        return walk(v);
    }

    @Override
    public boolean visit(VariantState v) {
        return walk(v);
    }

    @Override
    public boolean visit(Config v) {
        return walk(v);
    }

    @Override
    public boolean visit(StyleOverride v) {
        return walk(v);
    }

    @Override
    public boolean visit(VariantOption v) {
        return walk(v);
    }
}
