package com.apptimize;

import java.util.ArrayList;

/**
 * The descriptors of a fragment, registered with the test manager.
 */
class FragmentActionList extends ArrayList<AttributeMap> {
    FragmentActionList(ViewEditor editor, AttributeMap map) {
        add(map);
        editor.testManager.addViews(this);
    }
}
