package com.apptimize;

import java.util.HashSet;

/**
 * Names of the view properties whose values are images.
 */
class ImagePropertyNames extends HashSet<String> {
    ImagePropertyNames() {
        add(ViewSetup.BACKGROUND);
        add(ImageSetup.IMAGE);
    }
}
