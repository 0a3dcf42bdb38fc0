package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an activity, registered with the test manager.
 */
class ActivityActionList extends ArrayList<AttributeMap> {
    ActivityActionList(ViewEditor outer, AttributeMap map) {
        add(map);
        outer.testManager.addViews(this);
    }
}
