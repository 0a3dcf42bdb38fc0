/*
 * Handles connection events for a CommandProcessor. When a handshake is due, it sends a handshake
 * message, then a second request, then the host's variable values and keys. Only after those does
 * it publish the connection as active. On error it marks the server not ready, clears the active
 * connection and tells the delegate to reset. Responses go to the host's message handler along
 * with its configuration.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection callbacks of a {@link CommandProcessor}.
 */
class HandshakeCallback implements ConnectionCallback {
    final CommandProcessor host;

    HandshakeCallback(CommandProcessor host) {
        this.host = host;
    }

    @Override
    public void sendHandshake() {
        // The JSON keys and fixed values come from the labels table. The tag, version, API key and
        // the two code-block arrays are filled in from live state.
        JSONObject handshakeRequest = new JSONObject();
        try {
            handshakeRequest.put(labels[10], labels[12]);
            handshakeRequest.put(labels[3], Util.getTag());
            handshakeRequest.put(labels[6], labels[11]);
            handshakeRequest.put(labels[7], host.version);
            handshakeRequest.put(labels[13], host.apiKey);
            handshakeRequest.put(labels[5], new CodeBlocksArray(this));
            handshakeRequest.put(labels[1], new CodeBlockHashesArray(this));
        } catch (JSONException e) {
            Logger.error(CommandProcessor.logTag, labels[8], e);
            return;
        }
        Logger.verbose(CommandProcessor.logTag, labels[2] + handshakeRequest.toString());
        host.connection.send(handshakeRequest);

        JSONObject injectionRequest = new JSONObject();
        try {
            injectionRequest.put(labels[0], labels[9]);
        } catch (JSONException e) {
            Logger.error(CommandProcessor.logTag, labels[4], e);
            return;
        }

        // The sends go out in a fixed order: handshake, then this request, then variable values,
        // then keys.
        host.connection.send(injectionRequest);

        host.sendVariableValues();

        host.sendKeys();

        // The connection is registered as active last, so other code only sees it after every
        // initial message has been sent.
        ActiveConnection.set(host.connection);
    }

    @Override
    public void onError() {
        Logger.debug(CommandProcessor.logTag, labels[14]);
        // The ready flag and the active connection are cleared before the delegate is notified, so
        // its reset sees the connection already gone.
        host.setServerReady(false);
        ActiveConnection.clear();
        if (host.delegate != null) {
            host.delegate.onReset();
        }
    }

    @Override
    public void onResponse(JSONObject json) {
        // The host's current configuration is passed with every message, so each response is
        // handled against whatever configuration is set when it arrives.
        host.handleMessage(json, host.configuration);
    }

    /**
     * Reverses the character masking applied to the string constants.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String[] labels = new String[] {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
}
