/*
 * Registers for a broadcast whose action is the package name plus a fixed suffix, and forwards
 * each receipt to the notifier that was stored by register. The application context is kept when
 * there is one, so the receiver is not tied to a shorter-lived context.
 */
package com.apptimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Receives the app's own pairing broadcast (sent when a pairing code is made or used) and signals the notifier. */
final class PairingReceiver extends BroadcastReceiver {
    private final Context context;
    private UpdateNotifier notifier;

    PairingReceiver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static String action(Context context) {
        return context.getPackageName() + ".apptimize.PAIRING";
    }

    void register(UpdateNotifier notifier) {
        this.notifier = notifier;
        IntentFilter filter = new IntentFilter(action(context));
        // From API 33, registration must state exportedness; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from the app itself.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored. Before register runs there is no notifier, and
        // receipts are dropped.
        if (notifier != null) {
            notifier.notifyListeners();
        }
    }
}
