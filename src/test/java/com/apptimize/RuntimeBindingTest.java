/*
 * Tests, under Robolectric, the SDK parts that reach code by a name or a numeric id. A store is
 * bound in one SdkContext and an apply is replayed through its Invocation. Hooks are registered
 * per method and called through ObjectInvoker. The start sets up a NativeBridge whose library load
 * fails and is logged. Event methods of another library are hooked, and their calls end up as
 * events at a local EventServer. Each test builds its own contexts or starts the SDK through
 * ApptimizeStartTest.start, and the SchedulerGate rule holds the shared scheduler still between
 * tests.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.EventServer;

@RunWith(RobolectricTestRunner.class)
public class RuntimeBindingTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Each call builds a separate SdkContext with default options, a worker on its own new looper
     * thread, a new TaskScheduler and fixed key and version strings, so two calls give two
     * independent contexts standing for two processes.
     */
    private static SdkContext environment() {
        return new SdkContext(new ApptimizeOptions(), new SdkWorker(WorkerLooperThread.create().getLooper()),
                new TaskScheduler(), null, "key", "1");
    }

    @Test
    public void boundCallReplayedInAnotherProcessGivesTheSameChecksum() throws Exception {
        RuntimeConfigStore here = new RuntimeConfigStore(environment(), "s");
        SdkContext otherProcess = environment();
        RuntimeConfigStore there = new RuntimeConfigStore(otherProcess, "s");
        // Building the binder registers the resulting Invocation with the given worker under the
        // store's class name, as the next assert checks, and the Invocation keeps the store it was
        // built from as its source.
        Invocation built = new MethodBinder(there)
                .addMethod("apply", RuntimeConfigStore.class.getDeclaredMethod("apply", RuntimeConfig.class))
                .build(otherProcess.getWorker());
        assertSame(built, otherProcess.getWorker().lookup(RuntimeConfigStore.class.getName()));
        assertSame(there, built.getSource());

        RuntimeConfig changes = RuntimeConfig.defaults();
        here.apply(changes);
        // Applying the config to the first store changes only that store's checksum, so the two
        // checksums differ until the call is replayed on the second.
        assertNotEquals(here.getChecksum(), there.getChecksum());
        Invocation received = otherProcess.getWorker().lookup(RuntimeConfigStore.class.getName());
        // applyCall runs the bound method by its key with the given arguments and returns the
        // second store's new checksum, which must now equal the first store's; both configs must
        // then serialise to the same JSON.
        assertEquals(here.getChecksum(), received.applyCall("apply", new Object[]{changes}));
        assertEquals(here.getConfig().toJson().toString(), there.getConfig().toJson().toString());
        assertEquals("an unbound key only reports the checksum",
                here.getChecksum(), received.applyCall("unknown", new Object[0]));

        // setClassName replaces the class name as the key under which the worker can find the
        // Invocation.
        Invocation named = new MethodBinder(there).setClassName("store").build(otherProcess.getWorker());
        assertSame(named, otherProcess.getWorker().lookup("store"));
    }

    @Test
    public void nativeCallbackReachesTheHookRegisteredUnderItsId() throws Exception {
        List<Object> calls = new ArrayList<>();
        Method first = String.class.getMethod("length");
        Method second = String.class.getMethod("isEmpty");
        // registerHook hands back one id per method: registering the same method again returns the
        // same id and replaces the hook, so the call below gets "first" and never "stale".
        int firstId = ReflectionUtils.registerHook(first, (target, args) -> "stale");
        int secondId = ReflectionUtils.registerHook(second, (target, args) -> {
            calls.add(target);
            calls.add(args[7]);
            return "second";
        });
        assertEquals(firstId, ReflectionUtils.registerHook(first, (target, args) -> "first"));

        // invoke takes a target, a hook id and eight argument slots, which the hook receives as
        // its args array; the second hook records the target and args[7], giving ["t", 7].
        assertEquals("first", ObjectInvoker.invoke("t", firstId, null, null, null, null, null, null, null, null));
        assertEquals("second", ObjectInvoker.invoke("t", secondId, 0, 1, 2, 3, 4, 5, 6, 7));
        assertEquals(List.of("t", 7), calls);
        // An id with no registered hook gives null instead of an exception.
        assertNull(ObjectInvoker.invoke("t", 1000, null, null, null, null, null, null, null, null));
    }

    @Test
    public void theStartRunsTheNativeInitWhoseFailureIsReportedAndTheEngineHearsOfHookedMethods() throws Exception {
        // initResult is cleared first so the assert after the start shows that a failed native
        // load leaves it null.
        NativeBridge.initResult = null;
        ShadowLog.clear();
        NativeBridge bridge = ApptimizeStartTest.start(new ApptimizeOptions()).nativeBridge;

        assertNull(NativeBridge.initResult);
        boolean reported = false;
        // The failed load must be logged under the bridge's tag at ERROR level, with
        // UnsatisfiedLinkError's class name in the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeBridge.LOG_TAG)) {
            reported |= item.type == Log.ERROR && item.msg.contains(UnsatisfiedLinkError.class.getName());
        }
        assertTrue("the library is absent", reported);
        // The signature is a JNI method descriptor: an Object target, a long id and eight Object
        // arguments, returning Object.
        assertEquals("(Ljava/lang/Object;J" + "Ljava/lang/Object;".repeat(8) + ")Ljava/lang/Object;",
                bridge.callbackSignature);

        Method hooked = String.class.getMethod("trim");
        // A hook registered after the start is still reported to the bridge, whose hookedMethods
        // map holds the same id registerHook returned.
        int reference = ReflectionUtils.registerHook(hooked, (target, args) -> null);
        assertEquals(Integer.valueOf(reference), bridge.hookedMethods.get(hooked));
    }

    @Test
    public void libraryRangesAreReadFromTheProcessMaps() {
        // For a library in the process maps, addressRange gives three longs: the first must be
        // positive and below the third, and the third no higher than the second. For a name not in
        // the maps all three are zero.
        long[] jvm = NativeBridge.addressRange("libjava.so");
        assertTrue(jvm[0] > 0 && jvm[0] < jvm[2] && jvm[2] <= jvm[1]);
        assertArrayEquals(new long[3], NativeBridge.addressRange("absent.so"));
    }

    /** Another analytics library, whose event methods the start hooks when it finds them by name. */
    public static class Analytics {
        public void logEvent(String name, Bundle properties) {
        }

        /**
         * The two track overloads differ only in the type of their properties parameter, so
         * hooking by the name "track" reaches both.
         */
        public void track(String name, Map<String, Object> properties) {
        }

        public void track(String name, JSONObject properties) {
        }
    }

    @Test
    public void hookedEventMethodsOfOtherLibrariesReachTheEventQueue() throws Exception {
        EventServer server = new EventServer();
        server.start();
        try {
            ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions().setEventUrl(server.url()));
            String api = Analytics.class.getName();
            // install takes parallel arrays of class names and method names. "track" is listed
            // twice, and both overloads of it end up with entries in hookedMethods.
            EventHook.install(core, new String[]{api, api, api}, new String[]{"logEvent", "track", "track"});
            Map<Method, Integer> hooked = core.nativeBridge.hookedMethods;
            Bundle bundle = new Bundle();
            bundle.putString("x", "1");
            // Each row holds the method name, the properties type used to pick the overload, the
            // event name passed as the first argument, and the properties; the Map row passes null
            // properties.
            Object[][] calls = {{"logEvent", Bundle.class, "fromBundle", bundle}, {"track", Map.class, "fromMap", null},
                    {"track", JSONObject.class, "fromJson", new JSONObject().put("s", "v")}};
            for (Object[] c : calls) {
                Integer reference = hooked.get(Analytics.class.getMethod((String) c[0], String.class, (Class<?>) c[1]));
                // Calling invoke with a hooked method's id takes the place of the native callback;
                // only the first two of the eight argument slots carry values.
                ObjectInvoker.invoke(new Analytics(), reference, c[2], c[3], null, null, null, null, null, null);
            }
            core.flush();

            Map<String, String> sources = new HashMap<>();
            // awaitEvents waits up to 5000 for four events, which are keyed by name. Each hooked
            // call must show the source that matches its properties type: BUNDLE, MAP or JSON.
            for (JSONObject e : server.awaitEvents(4, 5000)) sources.put(e.optString("name"), e.optString("source"));
            assertEquals("BUNDLE", sources.get("fromBundle"));
            assertEquals("MAP", sources.get("fromMap"));
            assertEquals("JSON", sources.get("fromJson"));
        } finally {
            server.stop();
        }
    }
}
