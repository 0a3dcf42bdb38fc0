package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an activity, registered with the test manager.
 */
class ActivityActionList extends ArrayList<AttributeMap> {
    final ViewTracker2 outer;

    ActivityActionList(ViewTracker2 outer, AttributeMap map) {
        this.outer = outer;
        add(map);
        outer.host.addViews(this);
    }
}
