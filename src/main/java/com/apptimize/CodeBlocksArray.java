package com.apptimize;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The names of the code blocks that the app has run, in the order first seen: part of the dashboard handshake. */
final class CodeBlocksArray extends JSONArray {
    private static final Set<String> registered = new LinkedHashSet<String>();

    CodeBlocksArray(HandshakeCallback owner) {
        for (String name : names()) {
            put(name);
        }
    }

    static synchronized void register(String name) {
        registered.add(name);
    }

    static synchronized List<String> names() {
        return new ArrayList<String>(registered);
    }
}
