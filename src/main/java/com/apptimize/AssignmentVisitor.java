package com.apptimize;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/** Walks the experiment tree for one user, whose bucket in each experiment comes from the user id, key and seed. */
final class AssignmentVisitor extends NodeFilter {
    private final String userId;
    private final String key;

    AssignmentVisitor(String userId, String key, Visitor handler) {
        super(handler);
        this.userId = userId;
        this.key = key;
    }

    /** The user's stable, non-negative bucket in the experiment with the given seed. */
    long bucket(Long seed) {
        CRC32 crc = new CRC32();
        crc.update((userId + '|' + key + '|' + seed).getBytes(Charset.forName("UTF-8")));
        return crc.getValue();
    }

    @Override
    public boolean accept(TreeNode node) {
        return true;
    }

    @Override
    public boolean accept(ListNode<TreeNode> list) {
        return true;
    }
}
