/*
 * Stand-in for the servers the app talks to (its API, Q&A, IM, the measuring API, the analytics
 * hosts and the camera-cloud worker API), which can't be had here. Plain JDK HTTP server behind a
 * small front socket on a free localhost port (the front hands WebSocket upgrades, which the JDK
 * server can't do, to the IM socket and passes all other requests through); each part registers
 * its routes by path prefix; state is seeded from data.json beside this file and changed by requests.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One part's handler for the paths under its prefix. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    /** Takes over a connection whose request head asks for a WebSocket upgrade. */
    public interface Upgrade {
        void open(Socket socket, InputStream in, String head) throws IOException;
    }

    private static StandInServer running;

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in front");
        t.setDaemon(true);
        return t;
    });
    private volatile Upgrade upgrade;
    /** Longest prefix first. */
    private final TreeMap<String, Route> routes = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
    /** The server's state: data.json as loaded, changed by requests. */
    public final JsonObject state;

    private StandInServer(int port) throws IOException {
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // "{base}" in the seed data stands for this server's base URL (e.g. image and page links)
        state = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)
                .replace("{base}", "http://127.0.0.1:" + front.getLocalPort() + "/")).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        Routes.registerAll(this);
        http.start();
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> pass(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Hands WebSocket upgrades on to {@link #onUpgrade}, and every other request to the HTTP server. */
    private void pass(Socket client) {
        Socket back = null;
        AtomicBoolean upgraded = new AtomicBoolean();
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            for (String head; (head = readHead(in)) != null; ) {
                String lower = head.toLowerCase(Locale.ROOT);
                if (lower.contains("\nupgrade: websocket") && upgrade != null) {
                    upgraded.set(true);
                    upgrade.open(client, in, head);
                    return;
                }
                if (back == null) {
                    back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
                    Socket from = back;
                    pool.execute(() -> {
                        try {
                            copy(from.getInputStream(), client.getOutputStream(), Long.MAX_VALUE);
                            if (!upgraded.get()) {
                                client.close();
                            }
                        } catch (IOException e) {
                            // either side closed
                        }
                    });
                }
                OutputStream out = back.getOutputStream();
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                Matcher length = Pattern.compile("\ncontent-length: *(\\d+)").matcher(lower);
                if (length.find()) {
                    copy(in, out, Long.parseLong(length.group(1)));
                } else if (lower.contains("\ntransfer-encoding: chunked")) {
                    for (String size; (size = readLine(in)) != null; ) {
                        out.write((size + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        long n = Long.parseLong(size.split(";")[0].trim(), 16);
                        copy(in, out, n + 2);
                        if (n == 0) {
                            break;
                        }
                    }
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // connection ended
        } finally {
            try {
                if (back != null) {
                    back.close();
                }
                if (!upgraded.get()) {
                    client.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The request line and headers up to the blank line, or null at the end of the stream. */
    static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (String line; (line = readLine(in)) != null; ) {
            if (line.isEmpty() && head.length() == 0) {
                continue;
            }
            head.append(line).append("\r\n");
            if (line.isEmpty()) {
                return head.toString();
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) >= 0; ) {
            if (b == '\n') {
                return line.toString().endsWith("\r") ? line.substring(0, line.length() - 1) : line.toString();
            }
            line.append((char) b);
        }
        return line.length() == 0 ? null : line.toString();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        boolean all = n == Long.MAX_VALUE;
        for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= all ? 0 : r) {
            out.write(buf, 0, r);
            out.flush();
        }
    }

    public void onUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    static File dataFile() {
        String dir = System.getProperty("standin.dir", "stubs/server");
        return new File(dir, "data.json");
    }

    /** Starts the server once per JVM on a free port (or -Dstandin.port) and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(Integer.getInteger("standin.port", 0));
        }
        return running;
    }

    public static StandInServer get() {
        return running;
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The base URL the app is pointed at, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        running = null;
    }

    public synchronized void register(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(this, exchange);
        try {
            String path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    e.getValue().handle(request);
                    return;
                }
            }
            request.reply(404, "text/plain", "no route for " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            request.reply(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** One request: its path, query and form fields (url-encoded or multipart), and its reply. */
    public static class Request {
        public final StandInServer server;
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final byte[] body;

        Request(StandInServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = readAll(exchange.getRequestBody());
            parseUrlEncoded(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void reply(int status, String contentType, String text) throws IOException {
            reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        public void replyJson(Object json) throws IOException {
            reply(200, "application/json; charset=utf-8", json.toString());
        }

        private void parseUrlEncoded(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    params.put(k, v);
                }
            }
        }

        private void parseMultipart(String boundary) {
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(name.group(1), bytes);
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Runs the server alone until killed: java -cp ... server.StandInServer */
    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server at " + start().baseUrl());
    }
}
