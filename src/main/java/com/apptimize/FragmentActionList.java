package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of a fragment, registered with the test manager.
 */
class FragmentActionList extends ArrayList<AttributeMap> {
    final ViewTracker2 outer;

    FragmentActionList(ViewTracker2 outer, AttributeMap map) {
        this.outer = outer;
        add(map);
        outer.host.addViews(this);
    }
}
