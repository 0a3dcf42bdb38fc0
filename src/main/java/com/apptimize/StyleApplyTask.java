package com.apptimize;

/**
 * Inserts the loaded styles into the match tree, unless a newer load has begun, and refreshes the roots.
 */
class StyleApplyTask extends SdkMessage {
    final StyleUpdateTask outer;

    StyleApplyTask(StyleUpdateTask outer) {
        this.outer = outer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        ViewEditor tracker = outer.viewTracker;
        Integer current = tracker.matchTree.getFirstKey();
        if (outer.styleVersion == null ? current != null : !outer.styleVersion.equals(current)) {
            return;
        }
        tracker.matchTree.insert(outer.styles);
        new MatchTreeRefreshTask(tracker, false).run();
    }
}
