package com.apptimize;

import org.json.JSONArray;

/** The names of the code blocks that the app has run: part of the dashboard handshake. Nothing registers any. */
final class CodeBlocksArray extends JSONArray {
    CodeBlocksArray(HandshakeCallback owner) {
    }
}
