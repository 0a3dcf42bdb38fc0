/*
 * Closes a connection's socket and clears the reference. Any failure to close is logged and
 * forwarded to the connection's listener. The two log messages are encoded strings, decoded once
 * when the class loads.
 */
package com.apptimize;

import java.io.IOException;

class SocketCloseTask extends SdkMessage {
    final SocketConnection connection;
    /**
     * Decoded once in the static block; index 0 is logged for an IOException and index 1 for a
     * RuntimeException.
     */
    private static final String[] decodedStrings;

    static {
        // Strings are stored XOR-encoded with a five-value rotating key
        decodedStrings = new String[] {
            decode(""),
            decode("")
        };
    }

    /**
     * XORs each char with a key chosen by its position mod 5, so position 7 uses the index-2 key
     * 108; interning returns the canonical instance of the decoded string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // A null socket means there is nothing to close, so the run does nothing.
        if (connection.socket == null) {
            return;
        }
        try {
            connection.socket.close();
            // The reference is cleared only after close succeeds; if close throws, the socket
            // field keeps its value.
            connection.socket = null;
        } catch (IOException ioexception) {
            // Close failures are logged and reported to the listener instead of propagating out of
            // run.
            Logger.info(SocketConnection.LOG_TAG, decodedStrings[0], ioexception);
            connection.listener.onError(ioexception);
        } catch (RuntimeException runtimeexception) {
            Logger.info(SocketConnection.LOG_TAG, decodedStrings[1], runtimeexception);
            connection.listener.onError(runtimeexception);
        }
    }

    SocketCloseTask(SocketConnection socketConnection) {
        super();
        connection = socketConnection;
    }
}
