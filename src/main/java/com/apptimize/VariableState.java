/*
 * Answers the dashboard link's questions about variables. Each current*State method builds a fresh
 * ordered map from constructor fields or from the device and package manager, getVariables reads
 * declared variables through VariableRegistry, and refresh runs the added listeners.
 * applyExperiment stores the preview before calling refresh, so listeners already see it through
 * currentTargeting. Every returned map is new, so callers may change it.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The variables as the dashboard link reads them: the app's declared dynamic variables with their values, the state
 * they are evaluated in, and the experiment the dashboard last sent for preview. Listeners run on every change.
 */
final class VariableState implements VariableManager {
    /**
     * Copy-on-write so listeners may be added from another thread while refresh iterates.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
    private final Context context;
    private final String userId;
    private final SessionState sessionState;
    private final Map<String, Object> attributes;
    /**
     * Volatile so a preview set on one thread is seen by currentTargeting on another.
     */
    private volatile Experiment preview;

    VariableState(Context context, String userId, SessionState sessionState, Map<String, Object> attributes) {
        this.context = context;
        this.userId = userId;
        this.sessionState = sessionState;
        this.attributes = attributes;
    }

    @Override
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public void refresh() {
        // Listeners run on the calling thread in the order added; one that throws stops the rest.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    @Override
    public void applyExperiment(Experiment experiment) {
        preview = experiment;
        refresh();
    }

    @Override
    public Map<String, Object> currentUserState() {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put("userId", userId);
        return state;
    }

    @Override
    public Map<String, Object> currentDeviceState() {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put("manufacturer", Build.MANUFACTURER);
        state.put("model", Build.MODEL);
        state.put("sdkInt", Build.VERSION.SDK_INT);
        return state;
    }

    @Override
    public Map<String, Object> currentAppState() {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put("packageName", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the map holds only packageName and the failure is
            // logged at debug level.
            state.put("versionName", info.versionName);
        } catch (Exception e) {
            Logger.debug(CommandProcessor.logTag, "No package info: " + e);
        }
        return state;
    }

    @Override
    public Map<String, Object> currentSessionState() {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put("sessionId", sessionState.getId());
        return state;
    }

    @Override
    public Map<String, Object> currentAttributes() {
        return new LinkedHashMap<String, Object>(attributes);
    }

    @Override
    public Map<String, Object> currentTargeting() {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        // Read once into a local so the null check and the revision come from the same experiment.
        Experiment experiment = preview;
        if (experiment != null) {
            state.put("previewRevision", experiment.getRevision());
        }
        return state;
    }

    @Override
    public Map<String, ?> getVariables(VariableScope scope) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        // Only the first variable declared under each name supplies the value: if two are declared
        // as "color", the one registered first wins.
        for (Map.Entry<String, List<ApptimizeVar>> entry : VariableRegistry.getAll().entrySet()) {
            values.put(entry.getKey(), VariableAccess.getValue(entry.getValue().get(0)));
        }
        return values;
    }
}
