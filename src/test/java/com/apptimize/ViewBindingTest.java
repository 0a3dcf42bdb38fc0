/*
 * Checks ViewBindingResolver, which finds the ValueBinding for a view and a property key, and the
 * built-in bindings for text, visibility, LinearLayout gravity and backgrounds. Two helpers are
 * shared with other tests. setText builds a VisualChange in the dashboard's JSON form from a
 * descriptor path and one text item. apply runs a StyleUpdateTask on the editor's first match-tree
 * generation, then idles the main looper so that work it posts runs. Private state, namely the
 * resolver's bindingsByClass map and ReflectionUtils.hookedMethods, is read through field.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The binding registry of the view editor and its built-in bindings. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    /** Applies visual changes the way the editor does once their images are loaded. */
    static void apply(ViewEditor editor, List<VisualChange> configs) {
        new StyleUpdateTask(editor, editor.matchTree.getFirstGeneration(), configs).run();
        ShadowLooper.idleMainLooper();
    }

    static VisualChange setText(List<AttributeMap> path, String text) throws Exception {
        return VisualChange.fromJson(new JSONObject().put(VisualChange.PATH, AttributeMap.toJsonArray(path))
                .put(VisualChange.ITEMS, new org.json.JSONArray().put(new JSONObject()
                        .put(Item.KEY, TextBindings.TEXT).put(Item.VALUE, text))));
    }

    @Test
    public void hookedAccessorTellsTheViewNodeSoAnAppChangeBecomesTheValueToRestore() throws Exception {
        ViewEditor editor = ViewEditorTest.newEditor(false);
        ViewEditorTest.TwoTexts activity = ViewEditorTest.start(ViewEditorTest.TwoTexts.class);
        TextView second = activity.second;
        // The path is the second text's own descriptors, so only that view is targeted.
        apply(editor, Collections.singletonList(setText(editor.viewManager.getNode(second).getDescriptors(), "changed")));
        assertEquals("changed", second.getText().toString());

        // the app sets the text itself; the hook engine calls back with the hooked method's reference
        second.setText("app");
        // This stands in for the hook engine: invoke gets the view and the position of the text
        // binding's accessor in hookedMethods, followed by eight nulls.
        ValueBinding<?, ?, ?> text = editor.viewManager.getBindingResolver().findBinding(second, TextBindings.TEXT);
        List<?> hooked = field(ReflectionUtils.class, null, "hookedMethods");
        ReflectionUtils.invoke(second, hooked.indexOf(text.getMethod()), null, null, null, null, null, null, null, null);
        ShadowLooper.idleMainLooper();
        // The change is put back over the app's value after the callback.
        assertEquals("changed", second.getText().toString());

        editor.reloadAll();
        ShadowLooper.idleMainLooper();
        // Reloading restores the app's value "app", not the original "second", so the callback
        // recorded it as the value to restore.
        assertEquals("app", second.getText().toString());
    }

    @Test
    public void viewDataComesFromTheClassAndItsSuperclassesAndSkipsUnreadableValues() throws Exception {
        ViewBindingResolver registry = ViewEditorTest.newEditor(false).viewManager.getBindingResolver();
        TextView view = new TextView(app);
        view.setText("hello");
        view.setBackground(new ColorDrawable(0xff00ff00));
        // The TextView gets the very same visibility binding as a plain View, found through its
        // superclass.
        assertSame(registry.findBinding(new View(app), VisibilityBindings.VISIBILITY), registry.findBinding(view, VisibilityBindings.VISIBILITY));
        assertNull(registry.findBinding(new View(app), TextBindings.TEXT));

        view.setContentDescription("described");
        // The collected data still holds the text and the description, next to the colour
        // background set above.
        String data = registry.collectViewData(view).toString();
        assertTrue(data, data.contains("\"hello\""));
        assertTrue(data, data.contains("\"described\""));
    }

    @Test
    public void builtInLinearLayoutGravityBindingReadsWritesAndIsHooked() throws Exception {
        ViewBindingResolver registry = ViewEditorTest.newEditor(false).viewManager.getBindingResolver();
        Map<String, Map<String, ValueBinding<?, ?, ?>>> byClass = field(ViewBindingResolver.class, registry, "bindingsByClass");
        // The map is keyed by class name and then by property key. Taking the first entry for
        // LinearLayout relies on gravity being its only built-in binding.
        ValueBinding<?, ?, ?> gravity = byClass.get(LinearLayout.class.getName()).values().iterator().next();
        LinearLayout layout = new LinearLayout(app);
        gravity.setValue(layout, Gravity.CENTER);
        assertEquals(Gravity.CENTER, layout.getGravity());
        assertEquals(Gravity.CENTER, ((Number) gravity.getValue(layout)).intValue());
        // The binding's method is the getter, and it appears among the hooked methods.
        assertEquals(LinearLayout.class.getMethod("getGravity"), gravity.getMethod());
        List<?> hooked = field(ReflectionUtils.class, null, "hookedMethods");
        assertTrue(hooked.contains(gravity.getMethod()));
    }

    @Test
    public void backgroundImageSeesThroughAnInsetAndAStateListWithoutAnImageIsSkipped() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions());
        ViewBindingResolver registry = core.viewTracker.viewManager.getBindingResolver();
        URI uri = URI.create("https://images.test/a.png");
        // Marks a 2x2 bitmap as loaded for the address, so imageLoader.drawables holds a drawable
        // for it.
        core.imageLoader.onBitmapLoaded(uri, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0);
        View view = new View(app);
        ValueBinding<?, ?, ?> background = registry.findBinding(view, ViewSetup.BACKGROUND);
        view.setBackground(new InsetDrawable(core.imageLoader.drawables.get(uri), 1));
        // Wrapped in an InsetDrawable, the background still reads back as the image's address.
        assertTrue(background.getValue(view).toString().contains("images.test"));

        // a state holding a drawable that has no image form fails the property alone, as the converter's catch expects
        for (Drawable inner : new Drawable[] {new StateListDrawable(), new ColorDrawable(0xff00ff00)}) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_pressed}, inner);
            view.setBackground(states);
            try {
                // Both an empty state list and a colour drawable under the pressed state throw
                // ResolveException here. Collecting the view's data still succeeds and still
                // includes the description.
                background.getValue(view);
                fail();
            } catch (ResolveException expected) {
            }
            view.setContentDescription("described");
            assertTrue(registry.collectViewData(view).toString().contains("described"));
        }
    }
}
