package com.apptimize;

import org.json.JSONArray;

/** The hashes of the code block names of {@link CodeBlocksArray}: none are registered. */
final class CodeBlockHashesArray extends JSONArray {
    CodeBlockHashesArray(HandshakeCallback owner) {
    }
}
