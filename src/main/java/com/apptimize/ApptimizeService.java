package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bound service that keeps the app's processes in step (declare it in the manifest). Each process's bridge registers
 * here; an event from one process is passed to the others to verify, a value change makes the others recheck the
 * component's checksum, one process (the first registered) is told to run its event queue and the others to stop
 * theirs, and a shutdown from one process disables the SDK in all of them.
 */
public class ApptimizeService extends Service {
    private static final String TAG = ApptimizeService.class.getSimpleName();
    private static final String[] keys = ApptimizeServiceBridge.strings;

    /** Registered processes, by pid, in the order they registered. */
    private final Map<Integer, Messenger> clients = new LinkedHashMap<Integer, Messenger>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handle(msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void handle(Message msg) {
        Bundle in = msg.getData();
        switch (msg.what) {
            case 1: {
                Bundle out = new Bundle();
                out.putString(keys[7], in.getString(keys[2]));
                out.putString(keys[8], in.getString(keys[4]));
                out.putLong(keys[12], in.getLong(keys[3]));
                out.putSerializable(keys[11], in.getSerializable(keys[1]));
                sendToOthers(in.getInt(keys[0]), 2, out);
                break;
            }
            case 2:
                if (msg.replyTo != null) {
                    clients.put(in.getInt(keys[19]), msg.replyTo);
                    assignQueues();
                }
                break;
            case 3: {
                Bundle out = new Bundle();
                out.putString(keys[21], in.getString(keys[14]));
                out.putLong(keys[20], in.getLong(keys[15]));
                sendToOthers(in.getInt(keys[13]), 1, out);
                break;
            }
            case 4:
                if (msg.replyTo != null) {
                    send(msg.arg1, msg.replyTo, Message.obtain(null, 4));
                }
                break;
            case 5:
                if (clients.remove(msg.arg1) != null) {
                    assignQueues();
                }
                break;
            case 6:
                for (Map.Entry<Integer, Messenger> client : clients.entrySet().toArray(new Map.Entry[0])) {
                    send(client.getKey(), client.getValue(), Message.obtain(null, 5));
                }
                clients.clear();
                break;
            default:
                Logger.warn(TAG, "Unknown message " + msg.what);
        }
    }

    private void sendToOthers(int senderPid, int what, Bundle data) {
        for (Map.Entry<Integer, Messenger> client : clients.entrySet().toArray(new Map.Entry[0])) {
            if (client.getKey() != senderPid) {
                Message out = Message.obtain(null, what);
                out.setData(new Bundle(data));
                send(client.getKey(), client.getValue(), out);
            }
        }
    }

    /** The first registered process runs its event queue (arg1 = 0); the others stop theirs (arg1 = 1). */
    private void assignQueues() {
        boolean first = true;
        for (Map.Entry<Integer, Messenger> client : clients.entrySet().toArray(new Map.Entry[0])) {
            send(client.getKey(), client.getValue(), Message.obtain(null, 3, first ? 0 : 1, 0));
            first = false;
        }
    }

    private void send(int pid, Messenger target, Message msg) {
        try {
            target.send(msg);
        } catch (RemoteException e) {
            Logger.warn(TAG, "Process " + pid + " is gone", e);
            clients.remove(pid);
        }
    }
}
