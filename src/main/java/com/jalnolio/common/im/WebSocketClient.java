/*
 * Wraps one OkHttp WebSocket and forwards its events to a Listener, keeping connecting and
 * connected flags that other threads may read. connect builds the request from the URI plus any
 * extra headers, marks the client as connecting, and opens the socket. OkHttp then calls back on
 * its own threads, and each callback sets the flags before telling the listener. send and
 * disconnect do nothing until connect has run.
 */
package com.jalnolio.common.im;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket connection for the IM engine, carried by OkHttp's WebSocket.
 */
public class WebSocketClient {

    /**
     * One client is shared by every instance. A read timeout of 0 means no timeout, so an open
     * socket that stays idle is not dropped for lack of traffic.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final URI uri;
    private final Map<String, String> extraHeaders;
    private WebSocket socket;
    /**
     * Volatile because the OkHttp callbacks write these flags on OkHttp's threads while callers
     * read them on other threads.
     */
    private volatile boolean connecting;
    private volatile boolean connected;

    public WebSocketClient(URI uri, Map<String, String> extraHeaders) {
        this.uri = uri;
        this.extraHeaders = extraHeaders;
    }

    public void connect(final Listener listener) {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        connecting = true;
        socket = CLIENT.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connecting = false;
                connected = true;
                listener.onConnect();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                listener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // 1005 (no status) may not be sent back; answer with a normal close.
                webSocket.close(code == 1005 ? 1000 : code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                connecting = false;
                connected = false;
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connecting = false;
                connected = false;
                // OkHttp reports any Throwable. An Error is wrapped so the listener only ever
                // receives an Exception.
                listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    public void send(String text) {
        // Before any connect, the call is ignored.
        if (socket != null) {
            socket.send(text);
        }
    }

    public void disconnect() {
        if (socket != null) {
            // 1000 is the normal-closure code. The close handshake finishes later, when onClosed
            // resets the flags and calls onDisconnect.
            socket.close(1000, "");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
