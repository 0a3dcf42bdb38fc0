package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/** Connects the bridge to the sync service: registers this process once bound, resets when the service goes. */
final class BridgeServiceConnection implements ServiceConnection {
    final ApptimizeServiceBridge bridge;

    BridgeServiceConnection(ApptimizeServiceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        bridge.serviceMessenger = new Messenger(binder);
        bridge.register();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bridge.resetConnection();
    }
}
