package com.apptimize;

import static org.junit.Assert.*;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The view-node tree: matching visual changes against views and their live values, and restoring the originals. */
@RunWith(RobolectricTestRunner.class)
public class ViewNodeTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    @Test
    public void changeTargetedByALiveValueAppliesToTheMatchingViewOnlyAndIsUndoneWhenRemoved() throws Exception {
        ViewEditor editor = ViewEditorTest.newEditor(false);
        ViewEditorTest.TwoTexts activity = ViewEditorTest.start(ViewEditorTest.TwoTexts.class);
        TextView second = activity.second;
        // any child of the layout whose text is "second"
        List<AttributeMap> path = new ArrayList<AttributeMap>(editor.viewManager.getNode(activity.first).getDescriptors());
        Map<String, Object> byText = new HashMap<String, Object>();
        byText.put(TextBindings.TEXT, "second");
        path.set(path.size() - 1, new AttributeMap(byText));
        ViewBindingTest.apply(editor, Collections.singletonList(ViewBindingTest.setText(path, "changed")));
        assertEquals("changed", second.getText().toString());
        assertEquals("first", activity.first.getText().toString());

        // the view still matches on its original value, not on the value the change gave it
        editor.viewManager.getNode(second).refreshState();
        ShadowLooper.idleMainLooper();
        assertEquals("changed", second.getText().toString());

        editor.reloadAll();
        ShadowLooper.idleMainLooper();
        assertEquals("second", second.getText().toString());
        assertEquals("first", activity.first.getText().toString());
    }
}
