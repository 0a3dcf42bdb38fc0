package com.apptimize;

import org.json.JSONArray;

/** The hashes of the registered code block names, in the order of {@link CodeBlocksArray}. */
final class CodeBlockHashesArray extends JSONArray {
    CodeBlockHashesArray(HandshakeCallback owner) {
        for (String name : CodeBlocksArray.names()) {
            put(DataCodec.hashObject(name));
        }
    }
}
