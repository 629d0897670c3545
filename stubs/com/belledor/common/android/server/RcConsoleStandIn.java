// Stand-in for the remote-control side of the MDM console (a host the app talks to): on loopback only, at the
// port the caller gives (0 = any free one), it takes the device's two websockets (WS/Web/rcdevicecontrol.ashx for
// JSON, WS/Web/rcbinaryprocessing.ashx for screen frames) and the three file calls (WS/Web/rcdownloadfile.ashx,
// rcuploadfile.ashx, rcfilestructure.ashx). It answers from what it is sent: the device's SessionInfo with an
// accepted session and a challenge, whose answer it checks against the token it gave (a wrong one ends the
// session); it keeps what arrives, and a download answers with the data given for its RequestGuid.
package com.belledor.common.android.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start with {@code new RcConsoleStandIn(0)} and give {@link #getBaseUrl()} as "urlconsole" of RequestRemoteControl.
 * {@link #send} writes a JSON message to the device, {@link #requestFile} asks for a listing ("fileStructure") or a file
 * ("uploadFile"), {@link #requestDownload} sends one; {@link #endSession} closes the session.
 */
public class RcConsoleStandIn {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket serverSocket;
    private final String tokenAccess = UUID.randomUUID().toString();
    private final String challengeKey = UUID.randomUUID().toString();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();
    private final Map<String, String> structures = new ConcurrentHashMap<>();
    private final Map<String, String> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> downloads = new ConcurrentHashMap<>();
    private volatile Socket control;
    private volatile String sessionId;
    private volatile boolean challengePassed;
    private volatile boolean closing;
    private volatile byte[] closeAnswer;

    public RcConsoleStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Ends in "/", as the console url must. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            serverSocket.close();
            if (control != null) {
                control.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** The session id of the device's SessionInfo, or null. */
    public String getSessionId() {
        return sessionId;
    }

    public boolean isChallengePassed() {
        return challengePassed;
    }

    /** JSON messages of the device, in order. */
    public List<String> getMessages() {
        return messages;
    }

    /** Frames of the binary websocket (JPEG). */
    public List<byte[]> getFrames() {
        return frames;
    }

    /** Structure of each listing, by RequestGuid. */
    public Map<String, String> getStructures() {
        return structures;
    }

    /** FileData (Base64) of each upload, by RequestGuid. */
    public Map<String, String> getUploads() {
        return uploads;
    }

    /** Sends a file request ("fileStructure" or "uploadFile") to the device; returns its RequestGuid. */
    public String requestFile(String action, String path) throws IOException {
        String requestGuid = UUID.randomUUID().toString();
        send("{\"action\":\"" + action + "\",\"RequestGuid\":\"" + requestGuid + "\",\"Structure\":\"" + path + "\"}");
        return requestGuid;
    }

    /** Has the device download the data to its path; returns the RequestGuid. */
    public String requestDownload(String path, byte[] data) throws IOException {
        String requestGuid = UUID.randomUUID().toString();
        downloads.put(requestGuid, data);
        send("{\"action\":\"downloadFile\",\"RequestGuid\":\"" + requestGuid + "\",\"Structure\":\"" + path + "\"}");
        return requestGuid;
    }

    public void send(String json) throws IOException {
        writeFrame(control, 1, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Closes the JSON websocket, which ends the session. */
    public void endSession() throws IOException {
        endSession(new byte[]{0x03, (byte) 0xE8});
    }

    /** Closes the JSON websocket with the given close payload (empty: no status code). */
    public void endSession(byte[] status) throws IOException {
        closing = true;
        writeFrame(control, 8, status);
    }

    /** Payload of the device's close frame on the JSON websocket, or null. */
    public byte[] getCloseAnswer() {
        return closeAnswer;
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            String key = null;
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                String lower = line.toLowerCase();
                if (lower.startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                } else if (lower.startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                }
            }
            String path = requestLine.split(" ")[1];
            if (key != null) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WS_GUID).getBytes(StandardCharsets.UTF_8)));
                socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                        + "Connection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                boolean json = path.startsWith("/WS/Web/rcdevicecontrol.ashx");
                if (json) {
                    control = socket;
                }
                readFrames(socket, in, json);
            } else {
                byte[] body = new byte[length];
                readFully(in, body);
                String answer = answer(path, new String(body, StandardCharsets.UTF_8));
                byte[] bytes = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
                socket.getOutputStream().write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().write(bytes);
                socket.close();
            }
        } catch (Exception e) {
            // the device went away
        }
    }

    private String answer(String path, String body) {
        String guid = MdmServerStandIn.field(body, "RequestGuid");
        String error = MdmServerStandIn.field(body, "errorMessage");
        // A console keeps the device's own result of a listing or an upload.
        String result = "{\"isValid\":" + "true".equals(MdmServerStandIn.field(body, "isValid")) + ",\"RequestGuid\":\"" + guid + "\""
                + (error == null ? "" : ",\"errorMessage\":" + MdmServerStandIn.quote(error));
        if (path.startsWith("/WS/Web/rcfilestructure.ashx")) {
            structures.put(guid, MdmServerStandIn.field(body, "Structure"));
        } else if (path.startsWith("/WS/Web/rcuploadfile.ashx")) {
            uploads.put(guid, String.valueOf(MdmServerStandIn.field(body, "FileData")));
        } else if (path.startsWith("/WS/Web/rcdownloadfile.ashx")) {
            byte[] data = downloads.get(guid);
            return data == null ? "{\"isValid\":false,\"RequestGuid\":\"" + guid + "\",\"errorMessage\":\"No such file\"}"
                    : result + ",\"FileData\":\"" + Base64.getEncoder().encodeToString(data) + "\"}";
        } else {
            return null;
        }
        return result + "}";
    }

    /** Client frames are masked; each message of the device comes in one frame. */
    private void readFrames(Socket socket, InputStream in, boolean json) throws Exception {
        while (true) {
            int first = in.read();
            int second = in.read();
            if (first < 0 || second < 0) {
                return;
            }
            long length = second & 0x7F;
            int bytes = length == 126 ? 2 : length == 127 ? 8 : 0;
            if (bytes > 0) {
                length = 0;
                for (int i = 0; i < bytes; i++) {
                    length = (length << 8) | in.read();
                }
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                readFully(in, mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= (second & 0x80) != 0 ? mask[i % 4] : 0;
            }
            int opcode = first & 0x0F;
            if (opcode == 8) {
                if (socket == control) {
                    closeAnswer = payload;
                }
                if (!closing || socket != control) {
                    writeFrame(socket, 8, payload);
                }
                socket.close();
                return;
            } else if (opcode == 9) {
                writeFrame(socket, 10, payload);
            } else if (opcode == 2) {
                frames.add(payload);
            } else if (opcode == 1 && json) {
                onMessage(socket, new String(payload, StandardCharsets.UTF_8));
            }
        }
    }

    private void onMessage(Socket socket, String message) throws Exception {
        messages.add(message);
        if (message.contains("\"SessionInfo\"")) {
            sessionId = MdmServerStandIn.field(message, "sessionId");
            writeFrame(socket, 1, ("{\"sessionInfo\":{\"acceptSession\":true,\"isControlAllowed\":true,"
                    + "\"IsChallengeRequired\":true,\"tokenAccess\":\"" + tokenAccess + "\"}}").getBytes(StandardCharsets.UTF_8));
            writeFrame(socket, 1, ("{\"challengeRequest\":{\"key\":\"" + challengeKey + "\"}}").getBytes(StandardCharsets.UTF_8));
        } else if (message.contains("\"challengeAnswer\"")) {
            String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest((challengeKey + tokenAccess).getBytes(StandardCharsets.UTF_8)));
            challengePassed = expected.equals(MdmServerStandIn.field(message, "challengeAnswer"));
            if (!challengePassed) {
                endSession();
            }
        }
    }

    private static void writeFrame(Socket socket, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xFF);
        }
        frame.write(payload);
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        for (int n = 0; n < buffer.length; ) {
            int read = in.read(buffer, n, buffer.length - n);
            if (read < 0) {
                throw new IOException("closed");
            }
            n += read;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
