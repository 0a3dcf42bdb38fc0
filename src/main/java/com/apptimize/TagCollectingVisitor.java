package com.apptimize;

/**
 * Collects the tags of visited tagged data.
 */
class TagCollectingVisitor extends VariantVisitor {

    private final ConfigEditor target;
    private BooleanSetting enabledFlag;

    public TagCollectingVisitor(ConfigEditor target) {
        this.target = target;
    }

    @Override
    public boolean visit(ExperimentData data) {
        // Tags are only recorded while the flag is set.
        if (enabledFlag.get().booleanValue()) {
            target.add(data.getMetadata());
        }

        return true;
    }

    static BooleanSetting _access$1702(TagCollectingVisitor visitor, BooleanSetting enabledFlag) {
        visitor.enabledFlag = enabledFlag;
        return enabledFlag;
    }
}
