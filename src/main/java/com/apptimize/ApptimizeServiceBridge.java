/*
 * Bridges this process to ApptimizeService over Android Messenger IPC. Events, value changes,
 * sync, unregister and shutdown requests are packed into Message objects and queued on a
 * single-thread TaskExecutor as MessageDispatchTask jobs. sendMessage binds the service when
 * needed and blocks until register has delivered this pid and the reply messenger. Replies arrive
 * through a messenger on a dedicated looper thread, and handleRecheck and verifyEvent compare
 * checksums and report mismatches.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ApptimizeServiceBridge extends ServiceBridge
{
  static final String TAG;
  /**
   * Bundle keys and log texts, looked up by fixed index throughout the class, so entries must keep
   * their positions.
   */
  static final String[] strings;
  static
  {
    String[] strs = {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", ""
    };
    // decode the obfuscated string table
    for(int i=0; i<strs.length; i++) {
      char[] chrs = strs[i].toCharArray();
      for(int j=0; j<chrs.length; j++) {
        chrs[j] ^= j%5==0?110:j%5==1?84:j%5==2?93:j%5==3?56:17;
      }
      strs[i] = new String(chrs).intern();
    }
    strings = strs;

    TAG = ApptimizeServiceBridge.class.getSimpleName();
  }

  final EventNotifier notifier;

  EventQueue callback = null;
  /**
   * The service's messenger, which register and sendMessage send through; resetConnection clears
   * it when the remote side dies.
   */
  Messenger serviceMessenger = null;

  final Context context;
  private final SdkWorker worker;
  private final int pid;
  private WorkerLooperThread looperThread;
  private Messenger replyMessenger;
  /**
   * Guarded by this; true while a bind is pending or made, so repeated bindService calls issue
   * only one bind.
   */
  private boolean bindRequested = false;
  boolean shutdownSent = false;
  /** How long a message waits for the service to be bound and this process registered before it is dropped. */
  static final long CONNECT_TIMEOUT_SECONDS = 5;
  /**
   * Counted down by a successful register; resetConnection replaces it with a fresh latch so later
   * sends wait for a new registration.
   */
  private CountDownLatch connectedLatch = new CountDownLatch(1);
  private TaskExecutor executor = new TaskExecutor(Executors.newSingleThreadExecutor());

  /**
   * Pending checksum-mismatch tasks keyed by component name, at most one per name.
   */
  private Map<String, Future> pendingTimers = new HashMap<String, Future>();
  private ServiceConnection connection = new BridgeServiceConnection(this);

  /**
   * Clears the connection state after the remote binder dies, so the next sendMessage rebinds and
   * blocks until register succeeds again.
   */
  public void resetConnection() {
    serviceMessenger = null;
    connectedLatch = new CountDownLatch(1);
    synchronized (this) {
      bindRequested = false;
    }
  }

  /**
   * The looper thread and reply messenger are created here so any message carrying replyTo has a
   * live handler to answer to.
   */
  public ApptimizeServiceBridge(SdkWorker worker, Context context, EventNotifier notifier) {
    int output = SdkWorker.flag;
    this.worker = worker;
    this.context = context;
    this.notifier = notifier;
    this.pid = android.os.Process.myPid();

    this.looperThread = WorkerLooperThread.create();
    this.replyMessenger = new Messenger(new HandlerWrapper(this, this.looperThread.getLooper()));

    if(output != 0) {
      SdkMessage.flag = !SdkMessage.flag;
    }
  }

  @Override
  public int getPid() {
    return pid;
  }

  @Override
  public void bindService() {
    synchronized (this) {
      if (bindRequested) {
        return;
      }
      bindRequested = true;
    }
    // If binding cannot start, the flag is cleared so a later call may try again; bindAndWait then
    // times out.
    if (!context.bindService(new Intent(context, ApptimizeService.class), connection, Context.BIND_AUTO_CREATE)) {
      synchronized (this) {
        bindRequested = false;
      }
    }
  }

  /**
   * Returns once register has counted the latch down, or throws TimeoutException after
   * CONNECT_TIMEOUT_SECONDS.
   */
  private void bindAndWait() throws InterruptedException, TimeoutException {
    bindService();
    if (!connectedLatch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
      throw new TimeoutException();
    }
  }

  /**
   * Sends message 2 with this pid and the reply messenger and requires serviceMessenger to be set;
   * only a successful send releases connectedLatch and the waiting senders.
   */
  final void register() {
    int output = SdkWorker.flag;
    Bundle dataToSend = new Bundle();
    dataToSend.putInt(strings[19],pid);
    Message msg = Message.obtain();
    msg.what=2;
    msg.replyTo = replyMessenger;
    msg.setData(dataToSend);
    boolean isExceptionSuitableForRetry=true;
    // Up to three attempts; only TransactionTooLargeException leads to another try, after a 30 ms
    // pause, and other failures are logged and end the loop.
    for(int i=0; isExceptionSuitableForRetry && i<3; i++) {
      isExceptionSuitableForRetry = false;
      try {
        serviceMessenger.send(msg);
        connectedLatch.countDown();
      } catch (RemoteException e) {
        if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
          isExceptionSuitableForRetry = true;
          try {
            Thread.sleep(30);
          } catch (InterruptedException ie) {
            if(output != 0) { Logger.logException(TAG, strings[18], e); }
          }
        } else {
          Logger.logException(TAG, strings[18], e);
        }
      }
      if(output != 0) { break;}
    }
  }

  final void noop() {}

  /**
   * Up to three attempts. DeadObjectException resets the connection so the retry rebinds and waits
   * for registration; TransactionTooLargeException pauses 30 ms and retries; other remote
   * failures, interruption or a connect timeout are logged and the message is dropped.
   */
  final void sendMessage(Message msg) {
    int output = SdkWorker.flag;
    boolean isExceptionSuitableForRetry=true;
    for(int i=0;isExceptionSuitableForRetry && i<3; i++) {
      isExceptionSuitableForRetry = false;
      try {
        // make sure we're connected, then send the message
        bindAndWait();
        serviceMessenger.send(msg);
      } catch (DeadObjectException e) {
        resetConnection();
        isExceptionSuitableForRetry = true;
      } catch (RemoteException e) {
        if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
          isExceptionSuitableForRetry = true;
          try {
            Thread.sleep(30);
          } catch (InterruptedException ie) {
            if(output != 0) { Logger.logException(TAG, strings[6], e); }
          }
        } else {
          Logger.logException(TAG, strings[6], e);
        }
      } catch (InterruptedException | TimeoutException ie) {
        Logger.logException(TAG, strings[5], ie);
      }
      if(output != 0) { break; }
    }
  }

  /**
   * Packs an event as message 1 with this pid; a local worker handles it in-process, and while
   * SdkWorker.flag is 0 it is not also queued for the service.
   */
  @Override
  public void sendEvent(String eventName, String eventType, long eventNanos, Object[] params) {
    DataCodec.assertSerializable(params);

    Bundle dataToSend = new Bundle();
    dataToSend.putString(strings[2],eventName);
    dataToSend.putString(strings[4],eventType);
    dataToSend.putLong(strings[3], eventNanos);
    dataToSend.putInt(strings[0],pid);
    dataToSend.putSerializable(strings[1], params);
    Message msg = Message.obtain();
    msg.what = 1;
    msg.setData(dataToSend);

    if (worker.isLocal()) {
      worker.handleEvent(msg);
      if (SdkWorker.flag == 0) {
        return;
      }
    }

    executor.scheduleUpdate(new MessageDispatchTask(this, msg));
  }

  /**
   * Same flow as sendEvent, using message 3 and the worker's value-change handler.
   */
  @Override
  public void sendValueChange(String name, String type, long val, Object[] params)
  {
    DataCodec.assertSerializable(params);

    Bundle dataToSend = new Bundle();
    dataToSend.putString(strings[14],name);
    dataToSend.putString(strings[17],type);
    dataToSend.putLong(strings[15], val);
    dataToSend.putInt(strings[13],pid);
    dataToSend.putSerializable(strings[16], params);
    Message msg = Message.obtain();
    msg.what=3;
    msg.setData(dataToSend);

    if (worker.isLocal()) {
      worker.handleValueChange(msg);
      if (SdkWorker.flag == 0) {
        return;
      }
    }

    executor.scheduleUpdate(new MessageDispatchTask(this, msg));
  }

  @Override
  public void setCallback(EventQueue updateCallback) {
    callback = updateCallback;
  }

  /**
   * Message 4 asks the service for a sync; replyTo lets the answer reach this process's handler.
   */
  @Override
  public void requestSync()
  {
    Message msg = Message.obtain();
    msg.what = 4;
    msg.arg1 = android.os.Process.myPid();
    msg.replyTo = replyMessenger;
    executor.scheduleUpdate(new MessageDispatchTask(this, msg));
  }

  /**
   * Message 5 carries only this pid and no reply messenger.
   */
  @Override
  public void sendUnregister()
  {
    Message msg = Message.obtain();
    msg.what = 5;
    msg.arg1 = android.os.Process.myPid();
    executor.scheduleUpdate(new MessageDispatchTask(this, msg));
  }

  @Override
  public void shutdown()
  {
    if (!shutdownSent)
    {
      shutdownSent = true;
      Message msg = Message.obtain();
      msg.what = 6;
      executor.scheduleUpdate(new MessageDispatchTask(this, msg));
    }
  }

  /**
   * Refreshes the named source and compares its checksum with the recorded one. A mismatch
   * restarts a 2000 ms ChecksumMismatchTask for that name, and a match cancels and forgets any
   * pending one. Example: a mismatch at t=0 schedules a task for t=2s, and a matching recheck at
   * t=1s cancels it, so the task never runs.
   */
  final void handleRecheck(Message msg)
  {
    Bundle data = msg.getData();
    String name = data.getString(strings[21]);
    long record = data.getLong(strings[20]);

    SyncedComponent configSource = this.worker.lookup(name).getSource();

    synchronized (configSource)
    {
      configSource.refresh();
      long live = configSource.getChecksum();

      // if we have an active timer for this mismatch, cancel it
      if (record != live) {
        Future timerToCancel = pendingTimers.get(name);
        if (timerToCancel != null) {
          timerToCancel.cancel(false);
        }

        ChecksumMismatchTask task = new ChecksumMismatchTask(this, name, record, live);
        Future future = ThreadPool.scheduler.schedule(task, 2000, TimeUnit.MILLISECONDS);
        pendingTimers.put(name, future);
        if (SdkWorker.flag == 0) {
          return;
        }
      }

      Future timerToCancel = pendingTimers.get(name);
      if (timerToCancel != null) {
        timerToCancel.cancel(false);
        pendingTimers.remove(name);
      }
    }
  }

  /**
   * Replays the event through the named component and compares the result with the checksum the
   * service sent; on a difference it logs and posts a CHECKSUM_MISMATCH report, except for the
   * event name matched against strings[10].
   */
  final void verifyEvent(Message msg)
  {
    Bundle data = msg.getData();
    String label = data.getString(strings[7]);
    String eventName = data.getString(strings[8]);
    long original = data.getLong(strings[12]);
    Object[] params = (Object[]) data.getSerializable(strings[11]);

    long computed = worker.lookup(label).applyCall(eventName, params);

    if(original != computed && !strings[10].equals(eventName)) {
      Logger.logMessage(TAG, String.format(strings[9], eventName, label, Arrays.toString(params), original, computed));

      this.notifier.post(EventType.CHECKSUM_MISMATCH,new MismatchReport(this, label, eventName, params, original, computed));
    }
  }
}
