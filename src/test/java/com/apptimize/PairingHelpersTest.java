/*
 * Checks two pairing helpers. ContextUtils.copyToClipboard, called off the main thread, must have
 * written the clip by the time it returns. The listener that CallbackProxy builds for an interface
 * must answer Object methods normally while its interface callbacks do not run the given Runnable.
 * Assertion failures inside the worker thread are captured by its uncaught-exception handler and
 * re-asserted on the test thread.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clipboard writer thread and the reflective listener proxy. */
@RunWith(RobolectricTestRunner.class)
public class PairingHelpersTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * The interface the proxy implements.
     */
    interface Listener {
        void onSomething(String value);
    }

    @Test
    public void clipboardWriteFromAWorkerThreadIsDoneWhenTheCallReturns() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ContextUtils.copyToClipboard(context, ClipData.newPlainText("label", "pairing code"), "copy");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                assertEquals("pairing code", clip.getItemAt(0).getText().toString());
            }
        });
        // JUnit does not see exceptions thrown on other threads, so the worker's failure is
        // carried out through this array.
        final Throwable[] failure = new Throwable[1];
        worker.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        worker.start();
        // Waits up to 3 s. If the worker is still alive afterwards, the copy did not return.
        worker.join(3000);
        assertFalse(worker.isAlive());
        // String.valueOf turns the captured failure into the assertion message.
        assertNull(String.valueOf(failure[0]), failure[0]);
    }

    @Test
    public void listenerProxyAnswersObjectMethodsAndIgnoresOtherCallbacks() {
        final AtomicInteger runs = new AtomicInteger();
        CallbackProxy proxy = new CallbackProxy(Listener.class, new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        });
        Listener listener = (Listener) proxy.listener;
        Set<Object> listeners = new HashSet<Object>();
        // Adding to a HashSet and finding the listener again needs hashCode and equals answered
        // consistently by the proxy.
        listeners.add(listener);
        assertTrue(listeners.contains(listener));
        assertTrue(listener.equals(listener));
        assertTrue(listener.toString().startsWith(CallbackProxy.TAG));
        // An interface callback must leave the Runnable unrun.
        listener.onSomething("x");
        assertEquals(0, runs.get());
    }
}
