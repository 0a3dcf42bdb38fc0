/*
 * Adapts socket callbacks onto a ServerConnection by forwarding each event to it. An error is
 * reported first and then triggers a reconnect.
 */
package com.apptimize;

class SocketListener implements SocketCallback {

    final ServerConnection connection;

    SocketListener(final ServerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onOpen() {
        connection.onOpened();
    }

    @Override
    public void onMessage(final String message) {
        connection.onMessageReceived(message);
    }

    @Override
    public void onBinaryMessage(final byte[] message) {
        connection.onBinaryMessage(message);
    }

    @Override
    public void onClose(final int code, final String reason) {
        // The close code is dropped; only the reason reaches the connection.
        connection.onClosed(reason);
    }

    @Override
    public void onError(final Exception ex) {
        connection.onFailure(ex);
        // reconnect runs only after onFailure has been told about the error.
        connection.reconnect();
    }

}
