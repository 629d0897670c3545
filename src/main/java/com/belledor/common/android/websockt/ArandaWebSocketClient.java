package com.belledor.common.android.websockt;

import java.nio.ByteBuffer;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * This class is used access to the websocket in order to manage
 * the data provided
 */
public class ArandaWebSocketClient extends WebSocketListener  {

    /**
     * OkHttp socket events are forwarded to this listener, each tagged with the TAG given at
     * construction.
     */
    private WebSocketRemoteControlClientResponse wsresponse;
    private String TAG = "";

    public ArandaWebSocketClient(String TAG, WebSocketRemoteControlClientResponse wsresponse) {
        this.wsresponse = wsresponse;
        this.TAG = TAG;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        wsresponse.onOpen(TAG);
    }

    @Override
    public void onMessage(WebSocket webSocket, String message) {
        wsresponse.onMessage(TAG, message);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are handed over as a ByteBuffer view of the received bytes.
        wsresponse.onBinary(TAG, bytes.asByteBuffer());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with the same code and reason (a normal close for the reserved
        // "no status code" 1005, which may not be sent), then notifies the listener, passing true
        // as the last flag.
        webSocket.close(code == 1005 ? 1000 : code, reason);
        wsresponse.onClose(TAG, code, reason, true);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable ex, Response response) {
        // Failures pass on only the exception. The socket and response are not forwarded.
        wsresponse.onError(TAG, ex);
    }


    public interface WebSocketRemoteControlClientResponse{

        public void onOpen(String tag);
        public void onClose(String tag, int code, String reason, boolean remote);
        public void onMessage(String tag, String message);
        public void onBinary(String tag, ByteBuffer bytes);
        public void onError(String tag, Throwable e);
    }
}
