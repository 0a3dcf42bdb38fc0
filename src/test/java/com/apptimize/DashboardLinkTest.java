package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DashboardServer;

/** The live link to the dashboard: pairing lets it connect, it shakes hands, routes commands and sends data. */
@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {
    private DashboardServer server;
    private Context context;
    private Configuration configuration;
    private VariableState variables;
    private final Delegate delegate = new Delegate();

    @Before
    public void setUp() throws Exception {
        server = new DashboardServer();
        context = RuntimeEnvironment.getApplication();
        configuration = new Configuration(new ApptimizeOptions().setDashboardUrl(server.url()), null, null, null,
                "client", "1.0");
        new ApptimizeVar<String>("greeting", String.class, "hello") { };
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private CommandProcessor processor(boolean active) {
        SessionState session = new SessionState();
        variables = new VariableState(context, "user-1", session, Collections.<String, Object>emptyMap());
        CommandProcessor processor = new CommandProcessor("api-key", "1.0", "app", "device-7",
                SocketConnection.FACTORY, variables, session, configuration, active, false, false);
        processor.setDelegate(delegate);
        processor.setEnabled(false);
        return processor;
    }

    private String nextMessages(int count) throws Exception {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String message = server.nextMessage(3000);
            assertNotNull("message " + i + " of " + count, message);
            new JSONObject(message);
            all.append(message);
        }
        return all.toString();
    }

    private static String command(int index) throws Exception {
        Field field = CommandProcessor.class.getDeclaredField("strings");
        field.setAccessible(true);
        return ((String[]) field.get(null))[index];
    }

    @Test
    public void pairedDeviceOpensLinkShakesHandsRoutesCommandsAndSendsEvents() throws Exception {
        CommandProcessor processor = processor(false);
        Properties config = new Properties();
        config.setProperty(ConfigOverrides.SKIP_PAIRING, "true");
        DevicePairingManager pairing = new DevicePairingManager(context, configuration, "user-1", "secret", "app-key",
                new ApiClient(), configuration.getOptions(), config);
        pairing.setListener(processor);
        pairing.notifyListener();

        String request = server.nextRequest(3000);
        assertNotNull(request);
        assertTrue(request, request.contains("deviceId=device-7"));
        String handshake = nextMessages(4);
        assertTrue(handshake, handshake.contains("greeting") && handshake.contains("hello"));
        assertTrue(processor.isConnected());

        server.send(new JSONObject().put(command(60), command(44)).toString());
        assertTrue(delegate.ready.await(3, TimeUnit.SECONDS));
        assertTrue(nextMessages(2).contains("greeting"));

        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("price", 42);
        processor.sendEvent("purchase", new UserIdentity("user-1"), metadata);
        assertTrue(nextMessages(1).contains("price"));

        processor.setVerbose(false);
        assertTrue(server.awaitClosed(3000));
        assertFalse(processor.isConnected());
    }

    @Test
    public void droppedLinkResetsTheDelegate() throws Exception {
        CommandProcessor processor = processor(false);
        processor.setVerbose(true);
        nextMessages(4);
        server.drop();
        assertTrue(delegate.reset.await(3, TimeUnit.SECONDS));
        assertFalse(processor.isConnected());
        processor.stop();
    }

    @Test
    public void linkOpensOnlyWhileNotSuspendedNotStoppedAndPaired() throws Exception {
        CommandProcessor processor = processor(true);
        processor.setVerbose(true);
        assertNull(server.nextRequest(300));
        processor.setActive(false);
        assertNotNull(server.nextRequest(3000));
        nextMessages(4);
        processor.setActive(true);
        assertTrue(server.awaitClosed(3000));
        processor.stop();
        processor.setActive(false);
        processor.flushPending();
        assertNull(server.nextRequest(300));
        assertFalse(processor.isConnected());
    }

    @Test
    public void screenFramesStreamToTheDashboardInOrder() throws Exception {
        CommandProcessor processor = processor(false);
        processor.setVerbose(true);
        nextMessages(4);
        EventReporter reporter = new EventReporter(null, processor, configuration, null);
        reporter.setSessionId("capture-9");
        Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new ScreenshotCaptureTask(reporter, null, screen).run();
        new ScreenshotCaptureTask(reporter, null, screen).run();
        String first = nextMessages(1);
        String second = nextMessages(1);
        assertTrue(first, first.contains("capture-9") && first.contains("\"frame\":1"));
        assertTrue(second, second.contains("\"frame\":2"));
        assertEquals(2, reporter.frameNumber);
        processor.stop();
    }

    static class Delegate implements JsonReceiver {
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch reset = new CountDownLatch(1);

        public void onEvent(JSONObject event) { }
        public void onDeviceInfo(JSONObject deviceInfo) { }
        public void onConfig(JSONObject recipe) { }
        public void onReset() { reset.countDown(); }
        public void onSnapshot(JSONObject json) { }
        public void onError(JSONObject json) { }
        public void onUpdate(JSONObject json) { }
        public void onReady() { ready.countDown(); }
    }
}
