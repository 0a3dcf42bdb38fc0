/*
 * Starts the SDK in single-process mode against a local dashboard server stub and drives the live
 * link with Robolectric activities. A system property decides at the start whether the device
 * counts as paired, and setting up an activity brings the app to the foreground so the link may
 * open. Messages from the SDK are read one at a time from the stub, each must parse as JSON, and
 * nextMessages joins them so a test can search a whole batch for a string. tearDown clears the
 * pairing property and stops the server, so the next test starts unpaired.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.DashboardServer;

/**
 * The live link to the dashboard, as the start joins it: pairing and the app's foreground let it connect, it shakes
 * hands, routes commands and sends data.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private DashboardServer server;

    @Before
    public void setUp() throws Exception {
        server = new DashboardServer();
        // Declares a variable named greeting with default hello; the handshake and the reply to a
        // command are expected to carry both.
        new ApptimizeVar<String>("greeting", String.class, "hello") { };
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ConfigOverrides.SKIP_PAIRING);
        server.stop();
    }

    /** The SDK started against the stand-in dashboard; the skip-pairing override pairs the device at the start. */
    private ModuleRunner start(boolean paired) throws Exception {
        System.setProperty(ConfigOverrides.SKIP_PAIRING, String.valueOf(paired));
        return ApptimizeStartTest.startSingleProcess(new ApptimizeOptions().setDashboardUrl(server.url()));
    }

    private String nextMessages(int count) throws Exception {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // 3 s per message; a null means the SDK sent fewer messages than expected, and the
            // failure message gives the position and the total.
            String message = server.nextMessage(3000);
            assertNotNull("message " + i + " of " + count, message);
            // Parsed only to check that each message is valid JSON; the parsed object is
            // discarded.
            new JSONObject(message);
            all.append(message);
        }
        return all.toString();
    }

    /**
     * Reads one entry of CommandProcessor's private static strings array, so tests send commands
     * without writing the strings out; null is passed to get because the field is static.
     */
    private static String command(int index) throws Exception {
        Field field = CommandProcessor.class.getDeclaredField("strings");
        field.setAccessible(true);
        return ((String[]) field.get(null))[index];
    }

    @Test
    public void pairedDeviceInTheForegroundOpensLinkShakesHandsRoutesCommandsAndSendsEvents() throws Exception {
        ModuleRunner core = start(true);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        // The connect request carries the core's install id as deviceId.
        String request = server.nextRequest(3000);
        assertNotNull(request);
        assertTrue(request, request.contains("deviceId=" + core.installId));
        // The handshake is four messages, and together they include the greeting variable's name
        // and value.
        String handshake = nextMessages(4);
        assertTrue(handshake, handshake.contains("greeting") && handshake.contains("hello"));
        assertTrue(core.commands.isConnected());

        // A JSON command whose key and value are entries 60 and 44 of the command strings; the two
        // messages that answer it include the variable name.
        server.send(new JSONObject().put(command(60), command(44)).toString());
        assertTrue(nextMessages(2).contains("greeting"));

        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("price", 42);
        // An event sent over the link; its metadata key price appears in the next message.
        core.commands.sendEvent("purchase", new UserIdentity("user-1"), metadata);
        assertTrue(nextMessages(1).contains("price"));

        // the app goes to the background: the link is suspended
        activity.pause().stop();
        // Stopping the only activity closes the link on the server side within 3 s.
        assertTrue(server.awaitClosed(3000));
        assertFalse(core.commands.isConnected());
    }

    @Test
    public void linkOpensOnlyWhilePairedAndInTheForeground() throws Exception {
        start(false);
        Robolectric.buildActivity(Activity.class).setup();
        // Unpaired: even with an activity in the foreground, no connect request arrives within 300
        // ms.
        assertNull("not paired", server.nextRequest(300));

        start(true);
        // Paired now, but this start has no activity in the foreground yet, so there is still no
        // request.
        assertNull("in the background", server.nextRequest(300));
        Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(server.nextRequest(3000));
    }

    @Test
    public void screenFramesStreamToTheDashboardInOrder() throws Exception {
        ModuleRunner core = start(true);
        Robolectric.buildActivity(Activity.class).setup();
        // Skips the four handshake messages so the next reads are the frames.
        nextMessages(4);
        // A reporter that sends through the live link, with capture-9 as the session id carried in
        // each frame.
        EventReporter reporter = new EventReporter(null, core.commands, core.env, null);
        reporter.setSessionId("capture-9");
        Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Two captures of the same 4 by 4 bitmap; the counter goes 1 then 2, the messages arrive
        // in that order, and frameNumber ends at 2.
        new ScreenshotCaptureTask(reporter, null, screen).run();
        new ScreenshotCaptureTask(reporter, null, screen).run();
        String first = nextMessages(1);
        String second = nextMessages(1);
        assertTrue(first, first.contains("capture-9") && first.contains("\"frame\":1"));
        assertTrue(second, second.contains("\"frame\":2"));
        assertEquals(2, reporter.frameNumber);
    }
}
