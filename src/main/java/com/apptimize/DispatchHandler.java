/*
 * Visitor that, while the active setting is true, traces each visited variant's id, marked forced
 * when the tracked filter says so; visit always returns true, so the walk goes on.
 */
package com.apptimize;

/** Logs each variant that the assignment makes active for the user. */
class DispatchHandler extends VariantVisitor {
    private RuleFilter rules;
    private TrackedFilter tracked;
    private BooleanSetting active;

    @Override
    public boolean visit(VariantState v) {
        // The active setting must be set before any visit, or this line throws.
        if (active.getValue()) {
            Logger.trace(ConfigManager.logTag, (tracked.isTracked() ? "forced variant " : "variant ") + v.getId());
        }
        return true;
    }

    static void setRuleFilter(DispatchHandler handler, RuleFilter rules) {
        handler.rules = rules;
    }

    static void setTrackedFilter(DispatchHandler handler, TrackedFilter tracked) {
        handler.tracked = tracked;
    }

    static void setActiveSetting(DispatchHandler handler, BooleanSetting active) {
        handler.active = active;
    }
}
