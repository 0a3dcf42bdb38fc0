package com.apptimize;

final class ClassNames {
    private ClassNames() {
    }

    /**
     * Source form of a binary class name: nested classes are separated by a dot.
     */
    static String normalize(String name) {
        return name.replace('$', '.');
    }
}
