package com.belledor.amdm.samsungnew.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.belledor.amdm.samsungnew.R;
import com.belledor.common.android.callback.ICallBackRCFileManagementTask;
import com.belledor.common.android.callback.IImageAvailableListenerCallback;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.RemoteControlEvent;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.websockt.ArandaWebSocketClient;
import com.belledor.common.android.ws.api.RcDownloadFile;
import com.belledor.common.android.ws.api.RcFileStructureUpload;
import com.belledor.common.android.ws.api.RcUploadFile;
import com.belledor.common.android.ws.request.RequestRCFileManagement;
import com.belledor.common.android.ws.response.ResponseRCFileManagement;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote control session of the console (command RequestRemoteControl, extras "sessionId" and
 * "urlconsole"; one session at a time). It opens the JSON websocket of the console, introduces
 * the device, answers the session and challenge messages, then sends the screen as JPEG frames on
 * the binary websocket, carries out the key and touch actions through Knox remote injection and
 * runs the file requests through the file management web services. The session ends when the
 * console closes it, sends the "end" action, or a RemoteControlEvent(false) is posted.
 * Below Android N the frames are drawn at the size of the screen without its content;
 * SafeRemoteControlWithMediaProjectionService captures the screen from N on.
 */
public class SafeRemoteControlService extends Service implements
        ArandaWebSocketClient.WebSocketRemoteControlClientResponse, IImageAvailableListenerCallback {

    private static final String TAG = "SafeRemoteControlService";
    public static String CHANNEL_ID = "amdm_remote_control";
    private static final String TAG_CONTROL = "control";
    private static final String TAG_BINARY = "binary";
    /** Least time between two frames, in milliseconds. */
    protected static final long FRAME_INTERVAL = 250;
    /** File requests of the console, in the "action" key with the keys of RequestRCFileManagement. */
    private static final String ACTION_FILE_STRUCTURE = "fileStructure";
    private static final String ACTION_UPLOAD_FILE = "uploadFile";
    private static final String ACTION_DOWNLOAD_FILE = "downloadFile";
    private static final String KEY_REQUEST_GUID = "RequestGuid";
    private static final String KEY_STRUCTURE = "Structure";
    /** Touch position in the frame, in the message of a touch action. */
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";

    /** Session work runs in order on this thread (socket messages, frames, injection). */
    protected Handler handler;
    private HandlerThread handlerThread;
    private OkHttpClient client;
    private WebSocket controlSocket;
    private WebSocket binarySocket;
    private String sessionId;
    private String urlConsole;
    private boolean controlAllowed;
    protected DisplayMetrics metrics = new DisplayMetrics();
    private int width;
    private int height;
    private int quality = 60;
    private long nextScreenCapture;
    private long touchDownTime;

    private final Object busListener = new Object() {
        @Subscribe
        public void onRemoteControlEvent(RemoteControlEvent event) {
            if (!event.start) {
                handler.post(endSession);
            }
        }
    };

    private final Runnable endSession = new Runnable() {
        @Override
        public void run() {
            endSession();
        }
    };

    private final Runnable captureScreen = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() >= getNextScreenCapture()) {
                setNextScreenCapture(System.currentTimeMillis() + FRAME_INTERVAL);
                sendScreenshot(Bitmap.createBitmap(getRealWidth(), getRealHeight(), Bitmap.Config.ARGB_8888),
                        getRealWidth(), getRealHeight());
            }
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // Frames are sent at the size of the screen until the console asks for another one.
        width = getRealWidth();
        height = getRealHeight();
        BusProvider.getInstance().register(busListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServiceInForeground();
        if (intent != null && intent.hasExtra("sessionId") && controlSocket == null) {
            sessionId = intent.getStringExtra("sessionId");
            urlConsole = intent.getStringExtra("urlconsole");
            Logger.log(this, "Information", TAG, "onStartCommand", "Remote control session " + sessionId);
            try {
                client = new OkHttpClient();
                controlSocket = client.newWebSocket(getSocketRequest(AppConstants.RcWebSocketOperation.WEB_SOCKET_METHOD_JSON),
                        new ArandaWebSocketClient(TAG_CONTROL, this));
            } catch (IllegalArgumentException e) {
                Logger.log(this, "Error", TAG, "onStartCommand", "Invalid console url: " + urlConsole);
                endSession();
            }
        }
        return START_NOT_STICKY;
    }

    private void startServiceInForeground() {
        if (Util.isOreoOrHigher()) {
            Util.createNotificationChannel(this, CHANNEL_ID, getString(R.string.amdm_service_title),
                    getString(R.string.amdm_service_is_running), NotificationManager.IMPORTANCE_LOW);
            startForeground(7350, Util.getNotification(this, CHANNEL_ID, null, R.drawable.ic_launcher_2,
                    R.string.amdm_service_running, R.string.amdm_service_is_running, R.string.amdm_service_title));
        }
    }

    private Request getSocketRequest(String operation) {
        return new Request.Builder().url(urlConsole + operation + "?sessionId=" + sessionId).build();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(busListener);
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeSockets();
            }
        });
        handlerThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Ends the session: closes both websockets and stops the service.
     */
    private void endSession() {
        closeSockets();
        stopForeground(true);
        stopSelf();
    }

    private void closeSockets() {
        stopScreenCapture();
        if (binarySocket != null) {
            binarySocket.close(1000, "Session ended");
            binarySocket = null;
        }
        if (controlSocket != null) {
            controlSocket.close(1000, "Session ended");
            controlSocket = null;
        }
    }

    protected boolean isStreaming() {
        return binarySocket != null;
    }

    /**
     * Opens the binary websocket and starts the frames, once the console accepted the session.
     */
    private void startStreaming() {
        if (binarySocket == null && controlSocket != null) {
            binarySocket = client.newWebSocket(getSocketRequest(AppConstants.RcWebSocketOperation.WEB_SOCKET_METHOD_BINARY),
                    new ArandaWebSocketClient(TAG_BINARY, this));
            startScreenCapture();
        }
    }

    /**
     * Runs on the session thread.
     */
    protected void startScreenCapture() {
        handler.post(captureScreen);
    }

    protected void stopScreenCapture() {
        handler.removeCallbacks(captureScreen);
    }

    @Override
    public void onOpen(final String tag) {
        if (TAG_CONTROL.equals(tag)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendSessionInfo();
                }
            });
        }
    }

    @Override
    public void onClose(String tag, int code, String reason, boolean remote) {
        ArandaLog.d(TAG + " - onClose - " + tag + " " + code + " " + reason);
        handler.post(endSession);
    }

    @Override
    public void onMessage(String tag, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                processMessage(text);
            }
        });
    }

    @Override
    public void onBinary(String tag, ByteBuffer bytes) {
        // The console sends no binary data; the binary websocket only carries the frames.
    }

    @Override
    public void onError(String tag, Throwable e) {
        Logger.log(this, "Error", TAG, "onError", tag + ": " + e);
        handler.post(endSession);
    }

    private void send(JSONObject message) {
        if (controlSocket != null) {
            controlSocket.send(message.toString());
        }
    }

    /**
     * Introduces the device to the console, with the size of its screen.
     */
    private void sendSessionInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("sessionId", sessionId);
            info.put(AppConstants.JSON.IMEI, Util.getImeiDevice(this));
            info.put(AppConstants.JSON.ISCLIENTAVAILABLE, true);
            info.put(AppConstants.JSON.FRAMEWIDTH, getRealWidth());
            info.put(AppConstants.JSON.FRAMEHEIGHT, getRealHeight());
            send(new JSONObject().put(AppConstants.JSON.SESSIONINFOOBJECT, info));
        } catch (JSONException e) {
            ArandaLog.e("Error building the session info", e);
        }
    }

    private void processMessage(String text) {
        try {
            JSONObject message = new JSONObject(text);
            if (message.has(AppConstants.JSON.SESSIONINFO)) {
                // The console accepts or refuses the session and gives the token of the challenge.
                JSONObject info = message.getJSONObject(AppConstants.JSON.SESSIONINFO);
                if (!info.optBoolean(AppConstants.JSON.ACCEPTSESSION)) {
                    Logger.log(this, "Information", TAG, "processMessage", "Session not accepted");
                    endSession();
                    return;
                }
                controlAllowed = info.optBoolean(AppConstants.JSON.ISCONTROLALLOWED);
                PreferencesManager.getInstance(this).setKeyRcTokenAccess(info.optString(AppConstants.JSON.KEYTOKENACCESS));
                if (!info.optBoolean(AppConstants.JSON.ISCHALLENGEREQUIRED)) {
                    startStreaming();
                }
            } else if (message.has(AppConstants.JSON.CHALLENGEREQUEST)) {
                String key = message.getJSONObject(AppConstants.JSON.CHALLENGEREQUEST).getString(AppConstants.JSON.CHALLENGEKEY);
                send(new JSONObject().put(AppConstants.JSON.CHALLENGEANSWER, getChallengeAnswer(key)));
                startStreaming();
            } else if (message.has(AppConstants.JSON.SETFRAMEQUALITY)) {
                setFrameQuality(message.getJSONObject(AppConstants.JSON.SETFRAMEQUALITY));
            } else if (message.has(AppConstants.JSON.ACTION)) {
                String action = message.getString(AppConstants.JSON.ACTION);
                if (AppConstants.JSON.END.equals(action)) {
                    endSession();
                } else if (controlAllowed) {
                    injectTouch(action, message);
                }
            } else if (message.has(AppConstants.JSON.KEYACTION)) {
                String action = message.getString(AppConstants.JSON.KEYACTION);
                if (ACTION_FILE_STRUCTURE.equals(action) || ACTION_UPLOAD_FILE.equals(action)
                        || ACTION_DOWNLOAD_FILE.equals(action)) {
                    processFileRequest(action, message.getString(KEY_REQUEST_GUID), message.getString(KEY_STRUCTURE));
                } else if (controlAllowed) {
                    injectKey(getKeyCode(action));
                }
            }
        } catch (Exception e) {
            Logger.log(this, "Error", TAG, "processMessage", "Message not processed: " + text + " " + e);
        }
    }

    /**
     * The answer proves the token of the session: SHA-256 of the key followed by the token, in
     * Base64.
     */
    private String getChallengeAnswer(String key) throws Exception {
        String token = PreferencesManager.getInstance(this).getKeyRcTokenAccess();
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key + token).getBytes("UTF-8"));
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    private void setFrameQuality(JSONObject frame) throws JSONException {
        String frameQuality = frame.optString(AppConstants.JSON.QUALITY, AppConstants.JSON.FRAMEQUALITYMEDIUM);
        if (AppConstants.JSON.FRAMEQUALITYLOW.equals(frameQuality)) {
            quality = 30;
        } else if (AppConstants.JSON.FRAMEQUALITYHIGH.equals(frameQuality)) {
            quality = 90;
        } else {
            frameQuality = AppConstants.JSON.FRAMEQUALITYMEDIUM;
            quality = 60;
        }
        width = frame.optInt(AppConstants.JSON.FRAMEWIDTH, width);
        height = frame.optInt(AppConstants.JSON.FRAMEHEIGHT, height);
        send(new JSONObject().put(AppConstants.JSON.FRAMEQUALITY, frameQuality)
                .put(AppConstants.JSON.FRAMEWIDTH, width).put(AppConstants.JSON.FRAMEHEIGHT, height));
    }

    private static int getKeyCode(String action) {
        if (AppConstants.JSON.KEYBACK.equals(action)) {
            return KeyEvent.KEYCODE_BACK;
        } else if (AppConstants.JSON.KEYHOME.equals(action)) {
            return KeyEvent.KEYCODE_HOME;
        } else if (AppConstants.JSON.KEYPOWEROFF.equals(action)) {
            return KeyEvent.KEYCODE_POWER;
        } else if (AppConstants.JSON.KEYRECIENTAPP.equals(action)) {
            return KeyEvent.KEYCODE_APP_SWITCH;
        } else if (AppConstants.JSON.KEYVOLUMEDOWN.equals(action)) {
            return KeyEvent.KEYCODE_VOLUME_DOWN;
        } else if (AppConstants.JSON.KEYVOLUMEUP.equals(action)) {
            return KeyEvent.KEYCODE_VOLUME_UP;
        }
        return KeyEvent.KEYCODE_UNKNOWN;
    }

    /**
     * Presses and releases the key.
     */
    private void injectKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return;
        }
        try {
            RemoteInjection remoteInjection = EnterpriseDeviceManager.getInstance(this).getRemoteInjection();
            long now = SystemClock.uptimeMillis();
            remoteInjection.injectKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0), true);
            remoteInjection.injectKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0), true);
        } catch (SecurityException e) {
            Logger.log(this, "Error", TAG, "injectKey", "Knox remote injection not allowed: " + e.getMessage());
        }
    }

    /**
     * The position comes in frame pixels and is injected in screen pixels.
     */
    private void injectTouch(String action, JSONObject message) {
        int motionAction;
        if (AppConstants.JSON.DOWN.equals(action)) {
            motionAction = MotionEvent.ACTION_DOWN;
            touchDownTime = SystemClock.uptimeMillis();
        } else if (AppConstants.JSON.MOVE.equals(action)) {
            motionAction = MotionEvent.ACTION_MOVE;
        } else if (AppConstants.JSON.UP.equals(action)) {
            motionAction = MotionEvent.ACTION_UP;
        } else {
            return;
        }
        float x = (float) message.optDouble(KEY_X, 0) * getRealWidth() / getWidth();
        float y = (float) message.optDouble(KEY_Y, 0) * getRealHeight() / getHeight();
        MotionEvent event = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), motionAction, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        try {
            EnterpriseDeviceManager.getInstance(this).getRemoteInjection().injectPointerEvent(event, true);
        } catch (SecurityException e) {
            Logger.log(this, "Error", TAG, "injectTouch", "Knox remote injection not allowed: " + e.getMessage());
        }
    }

    /**
     * Sends the listing of a folder or a file to the console, or asks it for a file to write at
     * the path given. A listing or file that can't be read is sent not valid, with the reason.
     */
    private void processFileRequest(String action, String requestGuid, String path) {
        RequestRCFileManagement request = new RequestRCFileManagement();
        request.setValid(true);
        request.setRequestGuid(requestGuid);
        request.setSessionGuid(sessionId);
        request.setSender(Util.getImeiDevice(this));
        request.setStructure(path);
        FileRequest callback = new FileRequest(requestGuid, path);
        File file = new File(path);
        if (ACTION_DOWNLOAD_FILE.equals(action)) {
            new RcDownloadFile(callback).download(request, urlConsole);
            return;
        }
        try {
            if (ACTION_FILE_STRUCTURE.equals(action)) {
                request.setStructure(getFileStructure(file).toString());
            } else {
                request.setFileData(Base64.encodeToString(readFile(file), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            request.setValid(false);
            request.setErrorMessage(e.getMessage());
        }
        if (ACTION_FILE_STRUCTURE.equals(action)) {
            new RcFileStructureUpload(callback).structureUpload(request, urlConsole);
        } else {
            new RcUploadFile(callback).upload(request, urlConsole);
        }
    }

    private static JSONArray getFileStructure(File folder) throws IOException, JSONException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException(folder + " is not a readable folder");
        }
        JSONArray structure = new JSONArray();
        for (File file : files) {
            structure.put(new JSONObject().put("name", file.getName())
                    .put("isDirectory", file.isDirectory()).put("size", file.length()));
        }
        return structure;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                data.write(buffer, 0, read);
            }
            return data.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Tells the console how its file request ended.
     */
    private void sendFileResult(String requestGuid, boolean isValid, String errorMessage) {
        try {
            send(new JSONObject().put(KEY_REQUEST_GUID, requestGuid)
                    .put(AppConstants.JSON.IS_VALID, isValid).put(AppConstants.JSON.ERROR_MESSAGE, errorMessage));
        } catch (JSONException e) {
            ArandaLog.e("Error building the file result", e);
        }
    }

    /**
     * Result of one file request of the console.
     */
    private class FileRequest implements ICallBackRCFileManagementTask {

        private final String requestGuid;
        private final String path;

        FileRequest(String requestGuid, String path) {
            this.requestGuid = requestGuid;
            this.path = path;
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public void onDownloadSuccessCallback(ResponseRCFileManagement response) {
            if (response == null || !response.isValid()) {
                onDownloadErrorCallback(200, response == null ? "No file" : response.getErrorMessage());
                return;
            }
            try {
                OutputStream out = new FileOutputStream(path);
                try {
                    out.write(Base64.decode(response.getFileData(), Base64.DEFAULT));
                } finally {
                    out.close();
                }
                sendFileResult(requestGuid, true, null);
            } catch (Exception e) {
                sendFileResult(requestGuid, false, e.getMessage());
            }
        }

        @Override
        public void onDownloadErrorCallback(int code, String message) {
            Logger.log(getContext(), "Error", TAG, "onDownloadErrorCallback", code + " " + message);
            sendFileResult(requestGuid, false, message);
        }

        @Override
        public void onUploadSuccessCallback(ResponseRCFileManagement response) {
            sendFileResult(requestGuid, response != null && response.isValid(), response == null ? null : response.getErrorMessage());
        }

        @Override
        public void onUploadErrorCallback(int code, String message) {
            Logger.log(getContext(), "Error", TAG, "onUploadErrorCallback", code + " " + message);
            sendFileResult(requestGuid, false, message);
        }

        @Override
        public void onFileStructureSuccessCallback(ResponseRCFileManagement response) {
            sendFileResult(requestGuid, response != null && response.isValid(), response == null ? null : response.getErrorMessage());
        }

        @Override
        public void onFileStructureErrorCallback(int code, String message) {
            Logger.log(getContext(), "Error", TAG, "onFileStructureErrorCallback", code + " " + message);
            sendFileResult(requestGuid, false, message);
        }
    }

    @Override
    public void setNextScreenCapture(long time) {
        nextScreenCapture = time;
    }

    @Override
    public long getNextScreenCapture() {
        return nextScreenCapture;
    }

    @Override
    public int getRealHeight() {
        return metrics.heightPixels;
    }

    @Override
    public int getRealWidth() {
        return metrics.widthPixels;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Sends the screen part of the bitmap (widthBmp x heightBmp from its top left corner; a
     * captured bitmap can be wider) as a JPEG frame of the asked size and quality.
     */
    @Override
    public void sendScreenshot(Bitmap bitmap, int widthBmp, int heightBmp) {
        if (binarySocket == null) {
            return;
        }
        Bitmap screen = Bitmap.createBitmap(bitmap, 0, 0, widthBmp, heightBmp);
        Bitmap frame = Bitmap.createScaledBitmap(screen, getWidth(), getHeight(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
        binarySocket.send(ByteString.of(out.toByteArray()));
    }
}
