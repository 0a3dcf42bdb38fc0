package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of a fragment, registered with the test manager.
 */
class FragmentActionList extends ArrayList<AttributeMap> {
    FragmentActionList(ViewEditor outer, AttributeMap map) {
        add(map);
        outer.testManager.addViews(this);
    }
}
