package com.apptimize;

import java.util.HashSet;

/**
 * Names of the view properties whose values are images.
 */
class ConstructorToken extends HashSet<String> {
    ConstructorToken() {
        add(ViewSetup.BACKGROUND);
        add(ImageSetup.IMAGE);
    }
}
