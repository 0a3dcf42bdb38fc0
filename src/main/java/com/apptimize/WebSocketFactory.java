/*
 * Makes a WebSocket from a URI, a callback and query pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface WebSocketFactory {
    WebSocket open(URI uri, SocketCallback callback, List<Pair<String, String>> queryParams);
}
