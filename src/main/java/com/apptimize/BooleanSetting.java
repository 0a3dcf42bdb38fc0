package com.apptimize;

/** Whether the variant being visited is active: its rules match and it is either forced or the user's variant. */
class BooleanSetting implements TreeNodeListener {
    private NestedFilter nested;
    private RuleFilter rules;
    private TrackedFilter tracked;

    @Override
    public void onNode(TreeNode node) {
    }

    boolean getValue() {
        return rules.isMatching() && (tracked.isTracked() || nested.isSelected());
    }

    Boolean get() {
        return getValue();
    }

    static void setNestedFilter(BooleanSetting setting, NestedFilter nested) {
        setting.nested = nested;
    }

    static void setRuleFilter(BooleanSetting setting, RuleFilter rules) {
        setting.rules = rules;
    }

    static void setTrackedFilter(BooleanSetting setting, TrackedFilter tracked) {
        setting.tracked = tracked;
    }
}
