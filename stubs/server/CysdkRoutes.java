/*
 * Part of the stand-in server (see StandInServer): the analytics SDK's hosts (com.prilania.cysdk),
 * which can't be had here, under "/cysdk/":
 *  - GET  sdkconf/get?appid=..&op=logconfig  the upload strategy of the app, from state "cysdk.strategies"
 *         (per appid, else "default"), in the SDK's own shape {"type","ext":{"value","position"}};
 *  - POST sdkon | sdkoff  a log batch (gzipped when "Accept-Encoding-SDK: sdk_gzip"), {"<type>":["<json>",..]};
 *         each log is kept in "cysdk.logs.<type>" (sdkoff: "cysdk.testLogs");
 *  - POST sdk-selected_manager/selectPageCheck | selectEventCheck | selectEventChange  circle-mode checks
 *         against the defined pages / events in state, answered {"status":"1000"|"1011"|"1012"|"1021",..};
 *         each checked request is kept in "cysdk.checks";
 *  - POST sdk-selected_manager/selectEventSave | selectPageSave  the circle editor's save (multipart form of the
 *         SDK's PageOrEleParam): a named element ("indexid", "type", "strategy") joins "cysdk.events", a named page
 *         ("control") joins "cysdk.pages"; answered {"status":"1023"}, or "1021" (no name) / "1013" (name taken);
 *         its uploaded picture (file field "image") is kept and its address, images/<n>.jpg, is the definition's "image";
 *  - GET  images/<n>.jpg  a kept picture;
 *  - GET  adskip/aid_getter.html  the ads fingerprint page: issues a fingerprint ("cysdk.ads.issued") and
 *         sends the page on to adskip/va?va=<fingerprint>, which the SDK's WebView client picks up.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

final class CysdkRoutes {

    private static final String PREFIX = "/cysdk/";
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private CysdkRoutes() {
    }

    static void register(StandInServer server) {
        server.register(PREFIX, CysdkRoutes::handle);
    }

    private static JsonObject root(StandInServer.Request r) {
        JsonObject st = r.server.state;
        if (!st.has("cysdk")) {
            st.add("cysdk", new JsonObject());
        }
        return st.getAsJsonObject("cysdk");
    }

    private static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    private static void handle(StandInServer.Request r) throws IOException {
        String path = r.path.substring(PREFIX.length());
        if (path.startsWith("images/")) {
            byte[] data = IMAGES.get(path.substring("images/".length()));
            if (data == null) {
                r.reply(404, "text/plain", "no image");
            } else {
                r.reply(200, "image/jpeg", data);
            }
            return;
        }
        JsonObject cy = root(r);
        synchronized (r.server.state) {
            switch (path) {
                case "sdkconf/get":
                    strategy(r, cy);
                    return;
                case "sdkon":
                case "sdkoff":
                    logs(r, obj(cy, "sdkon".equals(path) ? "logs" : "testLogs"));
                    return;
                case "sdk-selected_manager/selectPageCheck":
                case "sdk-selected_manager/selectEventCheck":
                case "sdk-selected_manager/selectEventChange":
                    circle(r, cy, path.substring(path.indexOf('/') + 1));
                    return;
                case "sdk-selected_manager/selectEventSave":
                case "sdk-selected_manager/selectPageSave":
                    save(r, cy, path.endsWith("selectEventSave"));
                    return;
                case "adskip/aid_getter.html":
                    String va = UUID.randomUUID().toString().replace("-", "");
                    arr(obj(cy, "ads"), "issued").add(va);
                    String next = "va?va=" + va;
                    r.reply(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next
                            + "\"></head><body><script>location.replace('" + next + "');</script></body></html>");
                    return;
                case "adskip/va":
                    r.reply(200, "text/html; charset=utf-8", "<html><body></body></html>");
                    return;
                default:
                    r.reply(404, "text/plain", "no cysdk route " + path);
            }
        }
    }

    private static void strategy(StandInServer.Request r, JsonObject cy) throws IOException {
        String appid = r.param("appid");
        if (appid == null || !"logconfig".equals(r.param("op"))) {
            r.reply(400, "text/plain", "appid and op=logconfig required");
            return;
        }
        JsonObject strategies = obj(cy, "strategies");
        JsonElement s = strategies.has(appid) ? strategies.get(appid) : strategies.get("default");
        if (s == null) {
            r.reply(404, "text/plain", "no strategy for " + appid);
            return;
        }
        r.replyJson(s);
    }

    private static void logs(StandInServer.Request r, JsonObject store) throws IOException {
        byte[] body = r.body;
        if ("sdk_gzip".equals(r.exchange.getRequestHeaders().getFirst("Accept-Encoding-SDK"))) {
            body = gunzip(body);
        }
        JsonObject batch;
        try {
            batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            int count = 0;
            for (Map.Entry<String, JsonElement> e : batch.entrySet()) {
                JsonArray kept = arr(store, e.getKey());
                for (JsonElement log : e.getValue().getAsJsonArray()) {
                    // each log travels as a JSON string
                    kept.add(JsonParser.parseString(log.getAsString()));
                    count++;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("received", count);
            r.replyJson(reply);
        } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
            r.reply(400, "text/plain", "bad log batch: " + e.getMessage());
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Checks one page or element against the circle definitions kept for the app. */
    private static void circle(StandInServer.Request r, JsonObject cy, String action) throws IOException {
        JsonObject req;
        try {
            req = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            r.replyJson(status("1021"));
            return;
        }
        req.addProperty("action", action);
        arr(cy, "checks").add(req);
        String appid = str(req, "appid");
        JsonObject reply = status("1000");
        if ("selectPageCheck".equals(action)) {
            for (JsonElement e : arr(cy, "pages")) {
                JsonObject page = e.getAsJsonObject();
                if (appid.equals(str(page, "appid")) && str(req, "control").equals(str(page, "control"))) {
                    reply = status("1011");
                    reply.addProperty("name", str(page, "name"));
                    reply.addProperty("image", str(page, "image"));
                    reply.addProperty("control", str(page, "control"));
                }
            }
        } else {
            JsonArray defined = new JsonArray();
            for (JsonElement e : arr(cy, "events")) {
                JsonObject event = e.getAsJsonObject();
                if (appid.equals(str(event, "appid")) && str(req, "indexid").equals(str(event, "indexid"))) {
                    defined.add(event);
                }
            }
            if ("selectEventCheck".equals(action) && defined.size() > 0) {
                reply = status("1012");
                reply.add("data1", defined);
            } else if ("selectEventChange".equals(action)) {
                reply = status(defined.size() > 0 ? "1000" : "1021");
                reply.add("data1", defined);
            }
        }
        r.replyJson(reply);
    }

    /** Keeps a page or element the circle editor named; the checks above then answer it as defined. */
    private static void save(StandInServer.Request r, JsonObject cy, boolean event) throws IOException {
        String key = event ? "indexid" : "control";
        String appid = r.param("appid", "");
        String name = r.param("name", "").trim();
        if (name.isEmpty() || r.param(key, "").isEmpty()) {
            r.replyJson(status("1021"));
            return;
        }
        JsonArray defined = arr(cy, event ? "events" : "pages");
        for (JsonElement e : defined) {
            JsonObject d = e.getAsJsonObject();
            if (appid.equals(str(d, "appid")) && r.param(key).equals(str(d, key)) && name.equals(str(d, "name"))) {
                r.replyJson(status("1013"));
                return;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("appid", appid);
        d.addProperty(key, r.param(key));
        d.addProperty("name", name);
        String image = "";
        if (r.files.get("image") != null) {
            String file = (IMAGES.size() + 1) + ".jpg";
            IMAGES.put(file, r.files.get("image"));
            image = r.server.baseUrl() + "cysdk/images/" + file;
        }
        d.addProperty("image", image);
        d.addProperty("page", r.param("page", ""));
        if (event) {
            d.addProperty("widgets", r.param("widgets", ""));
            d.addProperty("type", r.param("type", ""));
            try {
                d.add("strategy", JsonParser.parseString(r.param("strategy", "{}")).getAsJsonObject());
            } catch (JsonSyntaxException | IllegalStateException e) {
                r.replyJson(status("1021"));
                return;
            }
        }
        defined.add(d);
        r.replyJson(status("1023"));
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
