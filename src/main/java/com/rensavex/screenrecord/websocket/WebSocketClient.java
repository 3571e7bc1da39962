/*
 * Opens an OkHttp WebSocket on url through one shared client and reports to controlListener. Each
 * connect bumps attempt and its listener captures the new number, so callbacks from a replaced
 * socket are ignored; closeWebSocket bumps it too. Drops go to dropped, which either schedules
 * connect on the main-thread retryHandler or, once retries reaches maxRetries, marks the client
 * closed and fires the final callback. url must be set before startWebSocket, which resets the run
 * state.
 */
package com.rensavex.screenrecord.websocket;

import android.os.Handler;
import android.os.Looper;

import com.rensavex.common.base.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The recording's WebSocket. A dropped or failed connection is retried up to maxRetries times,
 * the first after retryDelay ms and each later one after a delay grown by backoff; a close frame
 * from the server counts as a drop. The server ends a recording with a text message
 * {"command":"1".."4"}.
 */
public class WebSocketClient {
    private static final String TAG = "WeWebsocketClient";
    /**
     * Shared by all instances; pingInterval makes OkHttp ping every 10 s, so a silent dead link
     * ends in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(10, TimeUnit.SECONDS)
            .build();

    public String url;
    public int retryDelay = 1000;
    public int maxRetries = 3;
    /**
     * Multiplier applied per retry; the default 1 keeps every delay equal to retryDelay.
     */
    public double backoff = 1;
    public ControlListener controlListener;
    public volatile boolean connected;
    public volatile WebSocket webSocket;
    public volatile boolean closed;
    /**
     * Picks the final callback: onWsFailed if any connection opened since startWebSocket,
     * otherwise onWsConnectError.
     */
    public boolean everConnected;
    /**
     * Reset to 0 by each successful open, so maxRetries limits failures in a row, not over the
     * whole session.
     */
    public int retries;
    /** Counts the connections made; callbacks of an older one are ignored. */
    public volatile int attempt;
    public Handler retryHandler = new Handler(Looper.getMainLooper());

    public void startWebSocket() {
        // Closing first bumps attempt and cancels queued reconnects, so the old socket cannot act
        // on the new run; closed is then cleared for it.
        closeWebSocket(1000, "restart");
        closed = false;
        everConnected = false;
        retries = 0;
        connect();
    }

    private void connect() {
        Logger.d(TAG, "connect, retries:" + retries);
        // current is fixed per socket; onOpen and dropped compare it with attempt to ignore any
        // socket that is not the latest.
        final int current = ++attempt;
        webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (current != attempt) {
                    return;
                }
                connected = true;
                everConnected = true;
                retries = 0;
                if (controlListener != null) {
                    controlListener.onWsConnected();
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                Logger.d(TAG, "receive:" + text);
                String command = null;
                try {
                    // optString with a null fallback gives null when the key is absent, and text
                    // that is not JSON is only logged, so neither reaches the listener.
                    command = new JSONObject(text).optString("command", null);
                } catch (JSONException e) {
                    Logger.w(TAG, "not a command:" + text);
                }
                if (command != null && controlListener != null) {
                    controlListener.onWsEndCommand(command);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the server's close frame with a normal close, then treats it as a drop
                // so the retry logic runs.
                socket.close(1000, null);
                dropped(current, code, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // Without an HTTP response, as on a network error, the code passed on is -1.
                dropped(current, response != null ? response.code() : -1, String.valueOf(t.getMessage()));
            }
        });
    }

    private void dropped(int current, int code, String reason) {
        // closed stops retries after closeWebSocket or after the final failure.
        if (current != attempt || closed) {
            return;
        }
        connected = false;
        Logger.w(TAG, "dropped:" + code + "," + reason);
        // With maxRetries 3, drops with retries at 0, 1 and 2 each schedule a reconnect; the next
        // drop, at 3, ends the run.
        if (retries >= maxRetries) {
            closed = true;
            if (controlListener != null) {
                if (everConnected) {
                    controlListener.onWsFailed(code, reason);
                } else {
                    controlListener.onWsConnectError(code, reason);
                }
            }
            return;
        }
        // Only the first drop after an open connection reports onWsInterrupted; the failed
        // reconnects after it stay quiet until the final callback.
        if (everConnected && retries == 0 && controlListener != null) {
            controlListener.onWsInterrupted();
        }
        // With retryDelay 1000 and backoff 2, retries 0, 1 and 2 give delays of 1000, 2000 and
        // 4000 ms.
        long delay = (long) (retryDelay * Math.pow(backoff, retries));
        retries++;
        retryHandler.postDelayed(() -> {
            // If closeWebSocket ran during the delay, the reconnect is skipped.
            if (!closed) {
                connect();
            }
        }, delay);
    }

    public boolean sendText(String text) {
        WebSocket socket = webSocket;
        // connected is set only by onOpen and cleared on every drop or close, so sending while a
        // reconnect is pending returns false.
        if (!connected || socket == null) {
            Logger.w(TAG, "websocket not connected!");
            return false;
        }
        return socket.send(text);
    }

    public void closeWebSocket(int code, String reason) {
        closed = true;
        connected = false;
        // Bumping attempt turns callbacks still coming from the current socket into no-ops.
        attempt++;
        retryHandler.removeCallbacksAndMessages(null);
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close(code, reason);
        }
    }
}
