package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an object view, registered with the test manager.
 */
class ObjectActionList extends ArrayList<AttributeMap> {
    ObjectActionList(ViewEditor editor, AttributeMap map) {
        add(map);
        editor.testManager.addViews(this);
    }
}
