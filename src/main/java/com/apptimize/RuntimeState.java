package com.apptimize;

import android.os.Build;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/** A snapshot of the process's clocks and platform, taken when variables are sent to the dashboard. */
final class RuntimeState {
    final long wallClockMillis;
    final long uptimeMillis;
    final int pid;
    final int sdkInt;

    private RuntimeState() {
        wallClockMillis = System.currentTimeMillis();
        uptimeMillis = SystemClock.elapsedRealtime();
        pid = android.os.Process.myPid();
        sdkInt = Build.VERSION.SDK_INT;
    }

    static RuntimeState capture() {
        return new RuntimeState();
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("time", wallClockMillis).put("uptime", uptimeMillis).put("pid", pid)
                .put("sdkInt", sdkInt);
    }
}
