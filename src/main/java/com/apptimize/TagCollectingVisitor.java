package com.apptimize;

/**
 * Collects the tags of visited tagged data.
 */
class TagCollectingVisitor extends VariantVisitor {

    private final ConfigEditor target;
    private BooleanSetting active;

    public TagCollectingVisitor(ConfigEditor target) {
        this.target = target;
    }

    @Override
    public boolean visit(ExperimentData data) {
        // Tags are only recorded while the active setting holds.
        if (active.get().booleanValue()) {
            target.add(data.getMetadata());
        }

        return true;
    }

    static void setActiveSetting(TagCollectingVisitor visitor, BooleanSetting active) {
        visitor.active = active;
    }
}
