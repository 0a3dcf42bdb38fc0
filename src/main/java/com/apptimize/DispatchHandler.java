package com.apptimize;

/** Logs each variant that the assignment makes active for the user. */
class DispatchHandler extends VariantVisitor {
    private TrackedFilter tracked;
    private BooleanSetting active;

    DispatchHandler(Object owner) {
    }

    @Override
    public boolean visit(VariantState v) {
        if (active.getValue()) {
            Logger.trace(ConfigManager.logTag, (tracked.isTracked() ? "forced variant " : "variant ") + v.getId());
        }
        return true;
    }

    static RuleFilter _access$1402(DispatchHandler handler, RuleFilter rules) {
        return rules;
    }

    static TrackedFilter _access$1502(DispatchHandler handler, TrackedFilter tracked) {
        handler.tracked = tracked;
        return tracked;
    }

    static BooleanSetting _access$1602(DispatchHandler handler, BooleanSetting active) {
        handler.active = active;
        return active;
    }
}
