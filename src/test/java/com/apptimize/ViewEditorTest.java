package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** The visual-editor controller on a live activity: the view-tree JSON and visual changes pushed by the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ViewEditorTest {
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

    @ApptimizeExplicitlyEnabled
    public static class EnabledTexts extends TwoTexts {
    }

    /** The tracker as the SDK builds it, listening to the application's activities. */
    static ViewTracker2 newTracker(boolean filter) {
        Application app = RuntimeEnvironment.getApplication();
        Environment env = new Environment(new ApptimizeOptions(), new BuildFlags(Looper.getMainLooper()),
                new TaskScheduler(), new SdkSession(0, 1, 1), "key", "1");
        MainThreadScheduler main = new MainThreadScheduler();
        ImageLoader images = new ImageLoader(app, main, Executors.newSingleThreadExecutor(), new ExceptionManager(), env);
        return new ViewTracker2(app.getClassLoader(), new ActivityTracker(app, app.getClassLoader()), null, env,
                new TestManager(null), main, images, filter);
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void editorSerialisesTheTreeAndAppliesAndResetsAPushedChange() throws Exception {
        ShadowBuild.setType("userdebug");
        ViewTracker2 tracker = newTracker(false);
        TwoTexts activity = start(TwoTexts.class);

        JSONArray tree = tracker.buildViewJson(activity);
        assertEquals(1, tree.length());
        ViewNode decor = tracker.bridge.getState(activity.getWindow().getDecorView());
        assertEquals(decor.toJson().toString(), tree.get(0).toString());
        assertTrue(tracker.bridge.getState(activity.second).toJson().toString().contains("\"second\""));

        // the dashboard sends back the descriptors of the chosen view with the new value
        JSONObject change = new JSONObject()
                .put(Config3.PATH, AttributeMap.toJsonArray(tracker.bridge.getState(activity.second).getDescriptors()))
                .put(Config3.ITEMS, new JSONArray().put(new JSONObject()
                        .put(Item.KEY, NetworkSetup.TEXT).put(Item.VALUE, "changed")));
        Field strings = ViewTracker2.class.getDeclaredField("strings");
        strings.setAccessible(true);
        String changesKey = ((String[]) strings.get(null))[5];
        tracker.getPublisher().onConfig(new JSONObject().put(changesKey, new JSONArray().put(change)));
        ShadowLooper.idleMainLooper();
        assertEquals("changed", activity.second.getText().toString());
        assertEquals("first", activity.first.getText().toString());

        tracker.getPublisher().onReset();
        ShadowLooper.idleMainLooper();
        assertEquals("second", activity.second.getText().toString());
    }

    @Test
    public void withFilteringOnlyExplicitlyEnabledActivitiesAreTracked() throws Exception {
        ViewTracker2 tracker = newTracker(true);
        TwoTexts plain = start(TwoTexts.class);
        assertEquals(0, tracker.buildViewJson(plain).length());
        assertNull(tracker.bridge.getState(plain.second));

        EnabledTexts enabled = start(EnabledTexts.class);
        assertEquals(1, tracker.buildViewJson(enabled).length());
        assertNotNull(tracker.bridge.getState(enabled.second));
    }
}
