/*
 * Drives ViewEditor on Robolectric activities. newEditor builds one the way the SDK does: a worker
 * on its own looper thread, a MainThreadScheduler, an ImageLoader on a single-thread executor and
 * an ActivityTracker on the application. start launches an activity and idles the main looper so
 * that the editor has seen it. Visual changes are pushed by putting them under the changes key,
 * which is read from entry 5 of ViewEditor's private strings array. The last test starts the whole
 * SDK against a DashboardServer on loopback and waits on it with received and awaitLink, both
 * bounded in time.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import stubs.DashboardServer;

/** The visual-editor controller on a live activity: the view-tree JSON and visual changes pushed by the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ViewEditorTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * A LinearLayout holding two texts. The fields are package-private so that the binding and
     * node tests can reach the views.
     */
    public static class TwoTexts extends Activity {
        TextView first;
        TextView second;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            first = new TextView(this);
            first.setText("first");
            second = new TextView(this);
            second.setText("second");
            root.addView(first);
            root.addView(second);
            setContentView(root);
        }
    }

    /**
     * The same activity carrying the explicit-enable annotation, which the filtering test needs.
     */
    @ApptimizeExplicitlyEnabled
    public static class EnabledTexts extends TwoTexts {
    }

    /** The editor as the SDK builds it, listening to the application's activities. */
    static ViewEditor newEditor(boolean filter) {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext env = new SdkContext(new ApptimizeOptions(), new SdkWorker(WorkerLooperThread.create().getLooper()),
                new TaskScheduler(), new SdkSession(0, 1, 1), "key", "1");
        MainThreadScheduler main = new MainThreadScheduler();
        ImageLoader images = new ImageLoader(app, main, Executors.newSingleThreadExecutor(), new ExceptionManager(), env);
        // When the last argument is true, only activities marked ApptimizeExplicitlyEnabled are
        // tracked, as the filtering test shows.
        return new ViewEditor(app.getClassLoader(), new ActivityTracker(app, app.getClassLoader()), null, env,
                new TestManager(null), main, images, filter);
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() brings the activity up to resumed and visible. Idling then runs what the editor
        // posted on seeing it.
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void editorSerialisesTheTreeAndAppliesAndResetsAPushedChange() throws Exception {
        ShadowBuild.setType("userdebug");
        ViewEditor editor = newEditor(false);
        TwoTexts activity = start(TwoTexts.class);

        JSONArray tree = editor.buildViewJson(activity);
        // The tree has a single root, and it equals the decor view node's own JSON.
        assertEquals(1, tree.length());
        ViewNode decor = editor.viewManager.getNode(activity.getWindow().getDecorView());
        assertEquals(decor.toJson().toString(), tree.get(0).toString());
        assertTrue(editor.viewManager.getNode(activity.second).toJson().toString().contains("\"second\""));

        // the dashboard sends back the descriptors of the chosen view with the new value
        JSONObject change = new JSONObject()
                .put(VisualChange.PATH, AttributeMap.toJsonArray(editor.viewManager.getNode(activity.second).getDescriptors()))
                .put(VisualChange.ITEMS, new JSONArray().put(new JSONObject()
                        .put(Item.KEY, TextBindings.TEXT).put(Item.VALUE, "changed")));
        Field strings = ViewEditor.class.getDeclaredField("strings");
        strings.setAccessible(true);
        // The changes key is taken from the editor itself, so the pushed JSON uses the same key
        // the editor reads.
        String changesKey = ((String[]) strings.get(null))[5];
        editor.getMessageHandler().onConfig(new JSONObject().put(changesKey, new JSONArray().put(change)));
        ShadowLooper.idleMainLooper();
        assertEquals("changed", activity.second.getText().toString());
        // The path matches only the second text, so the first keeps its value.
        assertEquals("first", activity.first.getText().toString());

        // A reset restores the value each view had before the change.
        editor.getMessageHandler().onReset();
        ShadowLooper.idleMainLooper();
        assertEquals("second", activity.second.getText().toString());
    }

    @Test
    public void withFilteringOnlyExplicitlyEnabledActivitiesAreTracked() throws Exception {
        ViewEditor editor = newEditor(true);
        TwoTexts plain = start(TwoTexts.class);
        // With filtering, a plain activity yields an empty tree and no nodes.
        assertEquals(0, editor.buildViewJson(plain).length());
        assertNull(editor.viewManager.getNode(plain.second));

        EnabledTexts enabled = start(EnabledTexts.class);
        assertEquals(1, editor.buildViewJson(enabled).length());
        assertNotNull(editor.viewManager.getNode(enabled.second));
    }

    static void awaitLink(ModuleRunner core, boolean connected) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about 3 s, and then asserts on whatever state
        // it ends in.
        for (int i = 0; i < 300 && core.commands.isConnected() != connected; i++) {
            Thread.sleep(10);
        }
        assertEquals(connected, core.commands.isConnected());
    }

    /** The next message the dashboard gets that passes the test, or null after the wait. */
    static String received(DashboardServer server, long millis, Predicate<String> test) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Each poll waits only for the time left, but at least 1 ms, so the wait is never zero or
        // negative. Past the deadline the loop keeps draining queued messages until one passes or
        // the queue stays empty for 1 ms. Messages that fail the test are consumed.
        for (String m; (m = server.nextMessage(Math.max(1, end - System.currentTimeMillis()))) != null; ) {
            if (test.test(m)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void startedEditorAppliesChangesAndStreamsScreensToTheDashboardAcrossReloads() throws Exception {
        ShadowBuild.setType("userdebug");
        DashboardServer server = new DashboardServer();
        // The property is cleared in the finally block so that later tests do not see it.
        System.setProperty(ConfigOverrides.SKIP_PAIRING, "true");
        try {
            ModuleRunner core = ApptimizeStartTest.startSingleProcess(
                    new ApptimizeOptions().setDashboardUrl(server.url()));
            ViewEditor editor = core.viewTracker;
            JsonReceiver dashboard = editor.getMessageHandler();
            TwoTexts activity = start(TwoTexts.class);

            // a pushed change reaches the view once its images are loaded (StyleApplyTask through MatchTreeRefreshTask)
            JSONObject change = new JSONObject()
                    .put(VisualChange.PATH, AttributeMap.toJsonArray(editor.viewManager.getNode(activity.second).getDescriptors()))
                    .put(VisualChange.ITEMS, new JSONArray().put(new JSONObject()
                            .put(Item.KEY, TextBindings.TEXT).put(Item.VALUE, "changed")));
            Field strings = ViewEditor.class.getDeclaredField("strings");
            strings.setAccessible(true);
            dashboard.onConfig(new JSONObject().put(((String[]) strings.get(null))[5], new JSONArray().put(change)));
            ShadowLooper.idleMainLooper();
            assertEquals("changed", activity.second.getText().toString());

            // a message made while the link is down goes out when the dashboard is ready, on the main thread: the
            // paired device opened the link when the activity came to the foreground, and opens it again after a drop
            assertNotNull(server.nextRequest(3000));
            awaitLink(core, true);
            server.drop();
            awaitLink(core, false);
            // Sent while the link is down, so the message has to wait for the link.
            editor.applyConfigChange(new JSONObject().put("early", 1));
            // Waits up to 8 s for the device to open the link again.
            assertNotNull(server.nextRequest(8000));
            awaitLink(core, true);
            // onReady runs on another thread, as a socket thread would. Joining it makes sure the
            // call has returned before the checks.
            Thread socket = new Thread(dashboard::onReady);
            socket.start();
            socket.join();
            // Nothing goes out until the main looper is idled, so sending waits for the main
            // thread.
            assertNull(received(server, 300, m -> m.contains("early")));
            ShadowLooper.idleMainLooper();
            assertNotNull(received(server, 3000, m -> m.contains("early")));

            // a reload drops the queued capture, yet later snapshots still send the screen with the tree
            TextView third = new TextView(activity);
            third.setText("third");
            ((LinearLayout) activity.second.getParent()).addView(third);
            // The snapshot request and the reset are both queued before the main looper runs.
            dashboard.onSnapshot(null);
            dashboard.onReset();
            ShadowLooper.idleMainLooper();
            // The reload walks the tree again, so the text added after binding now has a node.
            assertNotNull("reload binds the views added since", editor.viewManager.getNode(third));
            dashboard.onSnapshot(null);
            ShadowLooper.idleMainLooper();
            String frame = received(server, 3000, m -> m.contains("\"frame\""));
            assertNotNull(frame);
            assertTrue(frame.contains("hierarchy"));

            // the retry timer sends the screen alone, and tries again while it is not drawn
            View decor = activity.getWindow().getDecorView();
            int width = decor.getWidth();
            int height = decor.getHeight();
            // With a zero size the decor counts as not drawn, so the retry sends nothing yet.
            // Restoring the size and idling for 200 ms lets a later retry send the screen.
            decor.layout(0, 0, 0, 0);
            editor.eventReporter.retryTimer.schedule(0);
            ShadowLooper.idleMainLooper();
            decor.layout(0, 0, width, height);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertNotNull(received(server, 3000, m -> m.contains("\"frame\"") && !m.contains("hierarchy")));
        } finally {
            System.clearProperty(ConfigOverrides.SKIP_PAIRING);
            server.stop();
        }
    }
}
