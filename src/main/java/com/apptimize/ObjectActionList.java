package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of an object view, registered with the test manager.
 */
class ObjectActionList extends ArrayList<AttributeMap> {
    final ViewTracker2 outer;

    ObjectActionList(ViewTracker2 outer, AttributeMap map) {
        this.outer = outer;
        add(map);
        outer.host.addViews(this);
    }
}
