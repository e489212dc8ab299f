/*
 * Stand-in for the servers the app talks to (its API, Q&A, IM, the measuring API, the analytics
 * hosts and the camera-cloud worker API), which can't be had here. Plain JDK HTTP server on a free
 * localhost port; each part registers its routes by path prefix; state is seeded from data.json
 * beside this file and changed by requests.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One part's handler for the paths under its prefix. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    private static StandInServer running;

    private final HttpServer http;
    /** Longest prefix first. */
    private final TreeMap<String, Route> routes = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
    /** The server's state: data.json as loaded, changed by requests. */
    public final JsonObject state;

    private StandInServer(int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        Routes.registerAll(this);
        http.start();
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
        return http.getAddress().getPort();
    }

    /** The base URL the app is pointed at, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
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
