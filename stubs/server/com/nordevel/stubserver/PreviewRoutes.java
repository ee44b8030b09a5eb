/*
 * Stand-in for the preview service and its running app (part of the stand-in server): the REST
 * paths that com.nordevel.preplay.controller.PreplayController calls under /preplay/, and the
 * stream socket. The running app is plain: after action/init it sends a short run of generated
 * video and audio frames, one rotation and one delay event; a back or a close ends the session
 * with a finish message and a resolution request answers with a scale event.
 */
package com.nordevel.stubserver;

import static com.nordevel.preplay.controller.PreplayController.*;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A session begins when the sdk path finds a playable app and stores a Session under a key built
 * from the app id and the count of sessions so far. action/init then marks it started. A stream
 * connection gets the generated frames only if its first frame is a hello carrying the key of a
 * started, unclosed session; any other connection gets an error frame and is closed. Every frame
 * on the socket is a type byte, a four-byte length and the payload. Touch, back, resolution and
 * Facebook-live frames from the app are read until a back frame, action/close or drop marks the
 * session closed.
 */
public class PreviewRoutes {
    public static final String FINISH_MESSAGE = "Preview finished";

    /** One preview session, as the stream and the REST paths see it. */
    public static class Session {
        public final String key;
        public final JsonObject app;
        public boolean started;
        public boolean closed;
        public String facebookLive;
        public final List<int[]> touches = Collections.synchronizedList(new ArrayList<int[]>());
        public int videoFramesSent;
        DataOutputStream out;
        Socket socket;

        /** Breaks the stream without a finish message, as a lost connection would. */
        public void drop() throws IOException {
            closed = true;
            if (socket != null) socket.close();
        }

        Session(String key, JsonObject app) {
            this.key = key;
            this.app = app;
        }
    }

    private final StubServer server;
    public final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<String, Session>());
    private final ServerSocket streamSocket;

    PreviewRoutes(StubServer server) throws IOException {
        this.server = server;
        streamSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "stub-stream-accept");
        accept.setDaemon(true);
        accept.start();
        server.route("/preplay/sdk/arowser", this::sdk);
        server.route("/preplay/action/init", r -> withSession(r, s -> s.started = true));
        server.route("/preplay/action/close", r -> withSession(r, s -> end(s)));
        server.route("/preplay/action/set_clipboard", r -> withSession(r, s -> { }));
    }

    public Session latestSession() {
        synchronized (sessions) {
            Session last = null;
            for (Session s : sessions.values()) last = s;
            return last;
        }
    }

    private StubServer.Reply sdk(StubServer.Request request) {
        JsonObject app = server.app("current_app_id", request.param("current_app_id"));
        JsonObject reply = new JsonObject();
        if (app == null || app.get("arowsable").getAsInt() <= 0) {
            reply.addProperty("status", 1);
            reply.add("result", null);
            reply.addProperty("error_msg", "unarowsable");
            return StubServer.Reply.json(reply);
        }
        String key = "key-" + app.get("current_app_id").getAsInt() + "-" + (sessions.size() + 1);
        sessions.put(key, new Session(key, app));
        JsonObject result = new JsonObject();
        result.addProperty("access_key", key);
        result.add("details", app);
        result.addProperty("app_detail_url", server.url() + "/app/" + app.get("current_app_id").getAsInt());
        result.addProperty("resolution_scale", 1.0f);
        result.addProperty("urlArowserBase", "tcp://127.0.0.1:" + streamSocket.getLocalPort() + "/" + key);
        reply.addProperty("status", 0);
        reply.add("result", result);
        return StubServer.Reply.json(reply);
    }

    private interface SessionAction {
        void apply(Session session) throws IOException;
    }

    private StubServer.Reply withSession(StubServer.Request request, SessionAction action) throws IOException {
        Session session = sessions.get(request.param("access_key"));
        if (session == null) return StubServer.Reply.notFound("session");
        action.apply(session);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        return StubServer.Reply.json(reply);
    }

    private void accept() {
        while (!streamSocket.isClosed()) {
            try {
                final Socket socket = streamSocket.accept();
                Thread thread = new Thread(() -> stream(socket), "stub-stream");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void stream(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] hello = frame(in, FRAME_HELLO);
            Session session = hello == null ? null : sessions.get(new String(hello, StandardCharsets.UTF_8));
            if (session == null || !session.started || session.closed) {
                send(out, FRAME_ERROR, "no session".getBytes(StandardCharsets.UTF_8));
                return;
            }
            session.out = out;
            session.socket = s;
            Random random = new Random(session.key.hashCode());
            for (int i = 0; i < 3; i++) {
                send(out, FRAME_VIDEO, videoFrame(random, i));
                session.videoFramesSent++;
                send(out, FRAME_AUDIO, audioFrame(random));
            }
            send(out, FRAME_ROTATION, ByteBuffer.allocate(4).putFloat(90f).array());
            send(out, FRAME_DELAY, ByteBuffer.allocate(8).putLong(42L).array());
            while (!session.closed) {
                int type = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                switch (type) {
                    case FRAME_TOUCH:
                        int action = buffer.getInt();
                        int count = buffer.getInt();
                        int[] touch = new int[1 + 2 * count];
                        touch[0] = action;
                        for (int i = 1; i < touch.length; i++) touch[i] = buffer.getInt();
                        session.touches.add(touch);
                        break;
                    case FRAME_BACK:
                        end(session);
                        break;
                    case FRAME_RESOLUTION:
                        send(out, FRAME_SCALE, ByteBuffer.allocate(4).putFloat(1.0f).array());
                        break;
                    case FRAME_FACEBOOK_LIVE:
                        buffer.getInt();
                        buffer.get();
                        byte[] url = new byte[buffer.remaining()];
                        buffer.get(url);
                        session.facebookLive = new String(url, StandardCharsets.UTF_8);
                        break;
                }
            }
        } catch (IOException ignored) {
            // the app closed its end
        }
    }

    /** Ends the session: the running app sends its finish message and the stream closes. */
    private void end(Session session) throws IOException {
        session.closed = true;
        if (session.out != null) {
            try {
                send(session.out, FRAME_FINISH, FINISH_MESSAGE.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the app has gone already
            }
        }
    }

    private static byte[] frame(DataInputStream in, int expected) throws IOException {
        int type = in.readUnsignedByte();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return type == expected ? payload : null;
    }

    private static void send(DataOutputStream out, int type, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** An Annex-B H.264 access unit of generated bytes: start code, NAL header, payload. */
    static byte[] videoFrame(Random random, int index) {
        byte[] frame = new byte[64];
        random.nextBytes(frame);
        frame[0] = 0;
        frame[1] = 0;
        frame[2] = 0;
        frame[3] = 1;
        frame[4] = (byte) (index == 0 ? 0x65 : 0x41);
        return frame;
    }

    /** An AAC-LC ADTS frame (44.1 kHz, stereo) around generated payload bytes. */
    static byte[] audioFrame(Random random) {
        int length = 7 + 32;
        byte[] frame = new byte[length];
        random.nextBytes(frame);
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (0x40 | (4 << 2));
        frame[3] = (byte) ((2 << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        return frame;
    }

    void stop() throws IOException {
        streamSocket.close();
    }
}
