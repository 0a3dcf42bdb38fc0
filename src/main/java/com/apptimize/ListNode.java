/*
 * A linked list that cannot be changed after it is built. fromList turns a java.util.List into a
 * chain of nodes in the same order. An empty list gives null rather than a node.
 */
package com.apptimize;

import java.util.List;

public class ListNode<E> {
    private final ListNode<E> next;
    private final E value;

    public ListNode(E aValue, ListNode<E> aNext) {
        value = aValue;
        next = aNext;
    }

    /**
     * Each call recurses on the next offset before it makes its own node. The tail is therefore
     * built first, and an offset equal to the size ends the chain with null.
     */
    private static <E> ListNode<E> buildChain(List<E> source, int offset) {
        if (offset == source.size()) {
            return null;
        } else {
            return new ListNode<E>(source.get(offset),
                    buildChain(source, offset + 1));
        }
    }

    public static <E> ListNode<E> fromList(List<E> source) {
       return ListNode.buildChain(source,0);
    }

    public E getValue() {
        return value;
    }

    public ListNode<E> getNext() {
        return next;
    }
}
