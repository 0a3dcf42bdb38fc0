package com.apptimize;

import static org.junit.Assert.*;

import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeBindingTest {

    /** The native engine's entry point; its library is not loaded (it cannot be had). */
    static native int initNative(long a, long b, long c, long d, long e, long f, long g, long h, String cls,
                                 String method, String signature, String logCls, String logMethod, int targetSdk,
                                 long classOffset, long methodOffset, long fieldOffset, int base, int scale,
                                 boolean qaLogs, boolean rolloutFull);

    private static Environment environment() {
        return new Environment(new ApptimizeOptions(), new BuildFlags(Looper.getMainLooper()), new TaskScheduler(),
                null, "key", "1");
    }

    @Test
    public void boundCallReplayedInAnotherProcessGivesTheSameChecksum() throws Exception {
        ConfigStore2 here = new ConfigStore2(environment(), "s");
        Environment otherProcess = environment();
        ConfigStore2 there = new ConfigStore2(otherProcess, "s");
        Invocation built = new MethodBinder(there)
                .addMethod("apply", ConfigStore2.class.getDeclaredMethod("apply", Config2.class))
                .build(otherProcess.getDispatcher());
        assertSame(built, otherProcess.getDispatcher().lookup(ConfigStore2.class.getName()));
        assertSame(there, built.getSource());

        Config2 changes = Config2.defaults();
        here.apply(changes);
        assertNotEquals(here.getChecksum(), there.getChecksum());
        Invocation received = otherProcess.getDispatcher().lookup(ConfigStore2.class.getName());
        assertEquals(here.getChecksum(), received.computeChecksum("apply", new Object[]{changes}));
        assertEquals(here.getConfig().toJson().toString(), there.getConfig().toJson().toString());
        assertEquals("an unbound key only reports the checksum",
                here.getChecksum(), received.computeChecksum("unknown", new Object[0]));

        Invocation named = new MethodBinder(there).setClassName("store").build(otherProcess.getDispatcher());
        assertSame(named, otherProcess.getDispatcher().lookup("store"));
    }

    @Test
    public void nativeCallbackReachesTheHookRegisteredUnderItsId() throws Exception {
        List<Object> calls = new ArrayList<>();
        Method first = String.class.getMethod("length");
        Method second = String.class.getMethod("isEmpty");
        int firstId = ReflectionUtils.registerHook(first, (target, args) -> "stale");
        int secondId = ReflectionUtils.registerHook(second, (target, args) -> {
            calls.add(target);
            calls.add(args[7]);
            return "second";
        });
        assertEquals(firstId, ReflectionUtils.registerHook(first, (target, args) -> "first"));

        assertEquals("first", ObjectInvoker.invoke("t", firstId, null, null, null, null, null, null, null, null));
        assertEquals("second", ObjectInvoker.invoke("t", secondId, 0, 1, 2, 3, 4, 5, 6, 7));
        assertEquals(List.of("t", 7), calls);
        assertNull(ObjectInvoker.invoke("t", 1000, null, null, null, null, null, null, null, null));
    }

    @Test
    public void nativeInitWithoutTheLibraryIsReported() throws Exception {
        Method init = null;
        for (Method m : getClass().getDeclaredMethods()) if (m.getName().equals("initNative")) init = m;
        NativeBridge bridge = new NativeBridge(environment(), "(Ljava/lang/Object;J)Ljava/lang/Object;");
        NativeBridge.initResult = null;
        ShadowLog.clear();
        new NativeInitTask(bridge, init, 1, 2, 3, 4, 5, 6, 7, 8, ObjectInvoker.class.getName(), "invoke",
                Logger.class.getName(), "write", 35, new UnsafeOffsets(8, 16, 24, 12, 4), false).run();

        assertNull(NativeBridge.initResult);
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeBridge.LOG_TAG)) {
            reported |= item.type == Log.ERROR && item.msg.contains(UnsatisfiedLinkError.class.getName());
        }
        assertTrue(reported);
    }
}
