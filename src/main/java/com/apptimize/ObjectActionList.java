package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an object view, registered with the test manager.
 */
class ObjectActionList extends ArrayList<AttributeMap> {
    ObjectActionList(ViewEditor outer, AttributeMap map) {
        add(map);
        outer.testManager.addViews(this);
    }
}
