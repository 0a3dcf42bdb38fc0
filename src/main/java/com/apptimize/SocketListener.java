package com.apptimize;

class SocketListener implements SocketCallback {

    final SocketConnection connection;

    private SocketListener(final SocketConnection connection) {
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
        SocketConnection.access$800(connection, message);
    }

    @Override
    public void onClose(final int code, final String reason) {
        SocketConnection.access$900(connection, reason);
    }

    @Override
    public void onError(final Exception ex) {
        SocketConnection.access$1000(connection, ex);
        connection.reconnect();
    }

}
