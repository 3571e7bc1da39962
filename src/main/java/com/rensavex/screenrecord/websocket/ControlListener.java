package com.rensavex.screenrecord.websocket;

/**
 * What the WebSocket tells the recording.
 */
public interface ControlListener {
    void onWsConnected();

    /** The server's end command, "1" to "4". */
    void onWsEndCommand(String command);

    /** The first connection failed. */
    void onWsConnectError(int code, String message);

    /** The connection dropped; a reconnect follows. */
    void onWsInterrupted();

    /** The connection dropped and every reconnect failed. */
    void onWsFailed(int code, String message);
}
