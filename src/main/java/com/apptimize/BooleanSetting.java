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

    static NestedFilter _access$1002(BooleanSetting setting, NestedFilter nested) {
        setting.nested = nested;
        return nested;
    }

    static RuleFilter _access$1102(BooleanSetting setting, RuleFilter rules) {
        setting.rules = rules;
        return rules;
    }

    static TrackedFilter _access$1202(BooleanSetting setting, TrackedFilter tracked) {
        setting.tracked = tracked;
        return tracked;
    }
}
