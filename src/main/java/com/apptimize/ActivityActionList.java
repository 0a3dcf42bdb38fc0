package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an activity, registered with the test manager.
 */
class ActivityActionList extends ArrayList<AttributeMap> {
    ActivityActionList(ViewEditor editor, AttributeMap map) {
        add(map);
        editor.testManager.addViews(this);
    }
}
