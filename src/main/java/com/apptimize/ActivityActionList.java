package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an activity, registered with the test manager.
 */
class ActivityActionList extends ArrayList<AttributeMap> {
    ActivityActionList(ViewTracker2 outer, AttributeMap map) {
        add(map);
        outer.host.addViews(this);
    }
}
