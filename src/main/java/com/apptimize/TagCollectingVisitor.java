package com.apptimize;

/**
 * Collects the tags of visited tagged data.
 */
class TagCollectingVisitor extends VisitorAdapter {

    private final TagCollector target;
    private FlagProvider enabledFlag;

    public TagCollectingVisitor(TagCollector target) {
        this.target = target;
    }

    @Override
    public boolean visit(TaggedData data) {
        // Tags are only recorded while the flag is set.
        if (enabledFlag.get().booleanValue()) {
            target.add(data.getTags());
        }

        return true;
    }

    static FlagProvider _access$1702(TagCollectingVisitor visitor, FlagProvider enabledFlag) {
        visitor.enabledFlag = enabledFlag;
        return enabledFlag;
    }
}
