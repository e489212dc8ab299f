/*
 * Part of the stand-in server (see StandInServer): the chat (IM) server that common/im/IMEngine
 * talks to, which can't be had here. socket.io 0.9 over a WebSocket: the handshake
 * POST /socket.io/1/?ucode=.. answers "sid:heartbeat:timeout:websocket"; the upgrade at
 * /socket.io/1/websocket/<sid> (taken over from the front socket) carries "1::" (connected),
 * "2::" (heartbeat) and "5:::{name,args}" events. A sent message (sendMsg) is stored in the
 * state's "chats", acknowledged to the sender (sendMsgCb) and announced to the receiver's sessions
 * (checkNewMsg), which then fetch it (requestChatMsg -> getNewChatMsg).
 * A session is a user (state "users", by ucode, id userid) or a foreman (state "foremen", by ucode, id chat_id).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImServer {

    /** One open WebSocket of one account. */
    private static final class Session {
        final String id;
        final OutputStream out;

        Session(String id, OutputStream out) {
            this.id = id;
            this.out = out;
        }

        synchronized void send(String text) throws IOException {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            out.write(0x81);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write(i > 3 ? 0 : data.length >>> (8 * i));
                }
            }
            out.write(data);
            out.flush();
        }
    }

    private final JsonObject st;
    /** Handshaken session ids -> account id, waiting for their socket. */
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    private ImServer(StandInServer server) {
        st = server.state;
    }

    static void register(StandInServer server) {
        ImServer im = new ImServer(server);
        server.register("/socket.io/", im::handshake);
        server.onUpgrade(im::open);
    }

    private JsonArray arr(String key) {
        if (!(st.get(key) instanceof JsonArray)) {
            st.add(key, new JsonArray());
        }
        return st.getAsJsonArray(key);
    }

    /** The chat id of the account with this ucode: a user's userid or a foreman's chat_id; null if none. */
    private String account(String ucode) {
        synchronized (st) {
            for (String[] kind : new String[][] {{"users", "userid"}, {"foremen", "chat_id"}}) {
                for (JsonElement e : arr(kind[0])) {
                    if (ucode != null && !ucode.isEmpty() && ucode.equals(AppRoutes.s(e.getAsJsonObject(), "ucode"))) {
                        return AppRoutes.s(e.getAsJsonObject(), kind[1]);
                    }
                }
            }
        }
        return null;
    }

    void handshake(StandInServer.Request r) throws IOException {
        String id = account(r.param("ucode"));
        if (!r.path.matches("/socket\\.io/1/?")) {
            r.reply(404, "text/plain", "no route for " + r.path);
        } else if (id == null) {
            r.reply(403, "text/plain", "handshake unauthorized");
        } else {
            String sid = UUID.randomUUID().toString().replace("-", "");
            pending.put(sid, id);
            // The heartbeat and close timeouts are fixed at 60 and the transport list names only
            // websocket, whereas a socket.io 0.9 server fills this reply with its configured
            // timeouts and every transport it allows.
            r.reply(200, "text/plain", sid + ":60:60:websocket");
        }
    }

    /** The WebSocket upgrade at /socket.io/1/websocket/<sid>: runs the session until the socket closes. */
    void open(Socket socket, InputStream in, String head) throws IOException {
        Matcher sid = Pattern.compile("^GET /socket\\.io/1/websocket/([^?/ ]+)").matcher(head);
        Matcher key = Pattern.compile("(?i)\r\nsec-websocket-key: *([^\r]+)").matcher(head);
        OutputStream out = socket.getOutputStream();
        String id = sid.find() ? pending.remove(sid.group(1)) : null;
        if (id == null || !key.find()) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            socket.close();
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.group(1).trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Session session = new Session(id, out);
        sessions.add(session);
        try {
            // The server never sends heartbeats of its own, unlike a socket.io 0.9 server, which
            // sends "2::" at each heartbeat interval and closes a session that stays silent past
            // the timeout.
            session.send("1::");
            emit(session, "checkOnLine", obj("flag", "0"));
            DataInputStream data = new DataInputStream(in);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = data.readUnsignedByte(), b1 = data.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = data.readUnsignedShort();
                } else if (len == 127) {
                    len = data.readLong();
                }
                byte[] mask = new byte[4];
                // An unmasked client frame is accepted here, with the zero mask leaving its
                // payload unchanged, whereas RFC 6455 requires a server to close the connection
                // when a client frame arrives unmasked.
                if ((b1 & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    synchronized (session) {
                        out.write(new byte[] {(byte) 0x88, 0});
                        out.flush();
                    }
                    break;
                } else if (opcode == 9) {
                    synchronized (session) {
                        out.write(0x8a);
                        out.write(payload.length);
                        out.write(payload);
                        out.flush();
                    }
                } else if (opcode == 1 || opcode == 0) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        frame(session, new String(message.toByteArray(), StandardCharsets.UTF_8));
                        message.reset();
                    }
                }
            }
        } catch (IOException e) {
            // socket closed
        } finally {
            sessions.remove(session);
            socket.close();
        }
    }

    private static JsonObject obj(Object... kv) {
        return AppRoutes.o(kv);
    }

    private static void emit(Session to, String name, JsonObject arg) throws IOException {
        JsonArray args = new JsonArray();
        args.add(arg);
        to.send("5:::" + obj("name", name, "args", args));
    }

    /** One socket.io frame from a client: "type:id:endpoint:data". */
    private void frame(Session from, String text) throws IOException {
        String[] part = text.split(":", 4);
        if (part[0].equals("0")) {
            throw new IOException("disconnect");
        }
        // Only event packets (type 5) are acted on. Unlike a socket.io 0.9 server, this stub drops
        // message and JSON packets (types 3 and 4) and sends no ack packet (type 6) back when an
        // event carries a message id.
        if (!part[0].equals("5") || part.length < 4) {
            return; // heartbeats and acknowledgements need no answer
        }
        JsonObject event = JsonParser.parseString(part[3]).getAsJsonObject();
        JsonArray args = event.has("args") && event.get("args").isJsonArray() ? event.getAsJsonArray("args") : new JsonArray();
        JsonObject arg = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        switch (AppRoutes.s(event, "name")) {
            case "sendMsg":
                JsonObject chat;
                synchronized (st) {
                    chat = obj("chat_id", String.valueOf(arr("chats").size() + 1), "user_id", from.id, "target_id", AppRoutes.s(arg, "target_id"),
                            "msg_content", AppRoutes.s(arg, "msg_content"), "msg_type", arg.has("msg_type") ? arg.get("msg_type") : null,
                            "voice_length", AppRoutes.s(arg, "voice_length"), "user_name", AppRoutes.s(arg, "user_name"),
                            "user_logo", AppRoutes.s(arg, "user_logo"), "send_time", System.currentTimeMillis(), "is_read", 0);
                    arr("chats").add(chat);
                }
                emit(from, "sendMsgCb", obj("msg_id", AppRoutes.s(arg, "msg_id"), "chat_id", AppRoutes.s(chat, "chat_id")));
                for (Session s : sessions) {
                    if (s.id.equals(AppRoutes.s(chat, "target_id"))) {
                        emit(s, "checkNewMsg", obj("flag", "1"));
                    }
                }
                break;
            case "requestChatMsg":
                emit(from, "getNewChatMsg", messages(from.id, arg));
                break;
            case "logout":
                throw new IOException("logout");
            default:
                break; // updateUserList and the like change nothing here
        }
    }

    /** The messages of one account after start_offset (Drive) or before end_offset (Reverse), optionally with one partner. */
    private JsonObject messages(String me, JsonObject arg) {
        long start = (long) AppRoutes.d(arg, "start_offset"), end = (long) AppRoutes.d(arg, "end_offset");
        int limit = Math.max((int) AppRoutes.d(arg, "limit"), 1);
        String with = AppRoutes.s(arg, "chat_tid"), flag = AppRoutes.s(arg, "client_flag");
        List<JsonObject> found = new ArrayList<>();
        synchronized (st) {
            for (JsonElement e : arr("chats")) {
                JsonObject m = e.getAsJsonObject();
                String from = AppRoutes.s(m, "user_id"), to = AppRoutes.s(m, "target_id");
                long time = (long) AppRoutes.d(m, "send_time");
                if ((from.equals(me) || to.equals(me)) && (with.isEmpty() || from.equals(with) || to.equals(with))
                        && time > start && (end <= 0 || time < end)) {
                    found.add(m.deepCopy());
                }
            }
        }
        boolean reverse = flag.startsWith("Reverse");
        JsonArray list = new JsonArray();
        int from = reverse ? Math.max(found.size() - limit, 0) : 0;
        for (int i = from; i < found.size() && list.size() < limit; i++) {
            list.add(found.get(i));
        }
        return obj("total", found.size(), "client_flag", flag.isEmpty() ? "Drive" : flag, "list", list);
    }
}
