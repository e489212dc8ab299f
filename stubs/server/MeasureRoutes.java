/*
 * Part of the stand-in server (see StandInServer): the measuring module's API (com.teltedor.measure),
 * which can't be had here, under "/measure/open/". Replies use the module's envelope
 * {"code":"10000","msg":..,"data":..}; a request whose "sign" is not the module's sign of its other
 * fields (see sign) gets code "10001".
 *  - POST mhouselayout/save/          form houses={"houses":[..]}: each house kept in "measure.houses" by "no",
 *                                     with create_time (its first save) and modify_time (this save) as
 *                                     yyyyMMddHHmmss; data is the user {"user_id": userid}
 *  - GET  mhouselayout/detail         ?mhouselayout_no: the houses kept under that number, with their times
 *  - GET  fieldnotes/sceneinfo/list/  ?mhouselayout_no&start_index&count: {records_total, records} of the
 *                                     house's pictures in "measure.scenes", each with picUrl to files/<no>.jpg
 *  - POST fieldnotes/sceneinfo/upload/ multipart file (zip of <no>.jpg, <no>-drawn.jpg), time, houseimgs
 *                                     (the pictures' records): records kept, images kept in memory
 *  - POST fieldnotes/sceneinfo/delete/ form no_list=["no",..]: those records removed
 *  - GET  files/<name>                 an uploaded image
 *  - GET  quotation/chargelist/checkcity/ | download/ | modifytime/ , POST quotation/chargelist/syncdata/:
 *                                     the user's charge list in "measure.chargelists" (per userId), its
 *                                     modify time, and its replacement by a synced one; checkcity answers
 *                                     "available" for the cities in "measure.cities"
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class MeasureRoutes {

    private static final String PREFIX = "/measure/";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private MeasureRoutes() {
    }

    static void register(StandInServer server) {
        server.register(PREFIX, MeasureRoutes::handle);
    }

    private static JsonObject root(StandInServer.Request r) {
        if (!r.server.state.has("measure")) {
            r.server.state.add("measure", new JsonObject());
        }
        return r.server.state.getAsJsonObject("measure");
    }

    private static JsonArray arr(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    private static void handle(StandInServer.Request r) throws IOException {
        String path = r.path.substring(PREFIX.length());
        if (path.startsWith("files/")) {
            byte[] data = FILES.get(path.substring("files/".length()));
            if (data == null) {
                r.reply(404, "text/plain", "no file");
            } else {
                r.reply(200, "image/jpeg", data);
            }
            return;
        }
        if (!path.startsWith("open/")) {
            r.reply(404, "text/plain", "no route for " + r.path);
            return;
        }
        path = path.substring("open/".length());
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (!sign(r).equals(r.param("sign", ""))) {
            reply(r, "10001", "签名错误", null);
            return;
        }
        JsonObject m = root(r);
        synchronized (r.server.state) {
            switch (path) {
                case "mhouselayout/save":
                    saveHouses(r, m);
                    return;
                case "mhouselayout/detail":
                    houseDetail(r, m);
                    return;
                case "fieldnotes/sceneinfo/list":
                    listScenes(r, m);
                    return;
                case "fieldnotes/sceneinfo/upload":
                    uploadScenes(r, m);
                    return;
                case "fieldnotes/sceneinfo/delete":
                    deleteScenes(r, m);
                    return;
                case "quotation/chargelist/checkcity":
                case "quotation/chargelist/download":
                    chargeList(r, m);
                    return;
                case "quotation/chargelist/modifytime":
                    modifyTime(r, m);
                    return;
                case "quotation/chargelist/syncdata":
                    syncChargeList(r, m);
                    return;
                default:
                    r.reply(404, "text/plain", "no route for " + r.path);
            }
        }
    }

    /**
     * The sign as the module makes it (CommonUtils.sign): the other fields and "key" (the signing
     * secret, system property "measure.signKey" as the module's native stand-in reads it), sorted
     * by name, joined as k=v&k=v, MD5 in lower-case hex.
     */
    private static String sign(StandInServer.Request r) {
        Map<String, String> fields = new TreeMap<>(r.params);
        fields.remove("sign");
        fields.put("key", System.getProperty("measure.signKey", ""));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(StandInServer.Request r, String code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        r.replyJson(o);
    }

    private static void saveHouses(StandInServer.Request r, JsonObject m) throws IOException {
        JsonArray houses = JsonParser.parseString(r.param("houses", "{}")).getAsJsonObject().getAsJsonArray("houses");
        JsonArray kept = arr(m, "houses");
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (JsonElement e : houses == null ? new JsonArray() : houses) {
            JsonObject house = e.getAsJsonObject();
            String no = house.has("no") ? house.get("no").getAsString() : "";
            house.addProperty("create_time", now);
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (no.equals(kept.get(i).getAsJsonObject().get("no").getAsString())) {
                    house.add("create_time", kept.remove(i).getAsJsonObject().get("create_time"));
                }
            }
            house.addProperty("modify_time", now);
            kept.add(house);
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", r.param("userid", ""));
        reply(r, "10000", "success", user);
    }

    private static void houseDetail(StandInServer.Request r, JsonObject m) throws IOException {
        String no = r.param("mhouselayout_no", "");
        JsonArray found = new JsonArray();
        for (JsonElement e : arr(m, "houses")) {
            if (no.equals(e.getAsJsonObject().get("no").getAsString())) {
                found.add(e);
            }
        }
        reply(r, "10000", "success", found);
    }

    private static void listScenes(StandInServer.Request r, JsonObject m) throws IOException {
        String houseNo = r.param("mhouselayout_no", "");
        int start = Integer.parseInt(r.param("start_index", "0"));
        int count = Integer.parseInt(r.param("count", "15"));
        JsonArray all = new JsonArray();
        for (JsonElement e : arr(m, "scenes")) {
            if (houseNo.equals(e.getAsJsonObject().get("houseNo").getAsString())) {
                all.add(e);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && i < start + count; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("records_total", all.size());
        data.add("records", page);
        reply(r, "10000", "success", data);
    }

    private static void uploadScenes(StandInServer.Request r, JsonObject m) throws IOException {
        byte[] zip = r.files.get("file");
        if (zip != null) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    FILES.put(entry.getName(), out.toByteArray());
                }
            }
        }
        JsonArray kept = arr(m, "scenes");
        String base = r.server.baseUrl() + "measure/files/";
        for (JsonElement e : JsonParser.parseString(r.param("houseimgs", "[]")).getAsJsonArray()) {
            JsonObject pic = e.getAsJsonObject();
            String no = pic.get("no").getAsString();
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (no.equals(kept.get(i).getAsJsonObject().get("no").getAsString())) {
                    kept.remove(i);
                }
            }
            pic.remove("localUrl");
            pic.addProperty("picUrl", base + no + ".jpg");
            if (FILES.containsKey(no + "-drawn.jpg")) {
                pic.addProperty("drawnPicUrl", base + no + "-drawn.jpg");
            }
            pic.addProperty("uploadImg", 1);
            pic.addProperty("isModify", 0);
            pic.addProperty("modifyTime", r.param("time", ""));
            kept.add(pic);
        }
        reply(r, "10000", "success", null);
    }

    private static void deleteScenes(StandInServer.Request r, JsonObject m) throws IOException {
        JsonArray nos = JsonParser.parseString(r.param("no_list", "[]")).getAsJsonArray();
        JsonArray kept = arr(m, "scenes");
        for (JsonElement no : nos) {
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (no.getAsString().equals(kept.get(i).getAsJsonObject().get("no").getAsString())) {
                    kept.remove(i);
                }
            }
        }
        reply(r, "10000", "success", null);
    }

    private static JsonObject chargeEntry(StandInServer.Request r, JsonObject m) {
        JsonObject lists = m.has("chargelists") ? m.getAsJsonObject("chargelists") : new JsonObject();
        m.add("chargelists", lists);
        String user = r.param("userId", "");
        if (!lists.has(user)) {
            JsonObject entry = new JsonObject();
            entry.add("chargelistdata", m.has("defaultChargeList") ? m.get("defaultChargeList").deepCopy() : new JsonObject());
            entry.addProperty("timestamp", "0");
            lists.add(user, entry);
        }
        return lists.getAsJsonObject(user);
    }

    private static void chargeList(StandInServer.Request r, JsonObject m) throws IOException {
        JsonObject entry = chargeEntry(r, m);
        JsonObject data = new JsonObject();
        data.add("chargelistdata", entry.get("chargelistdata"));
        data.addProperty("chargelist_data", entry.get("chargelistdata").toString());
        // "1" for a city whose charge list the server has (state "measure.cities")
        data.addProperty("available", arr(m, "cities").contains(new JsonPrimitive(r.param("city_id", ""))) ? "1" : "0");
        data.addProperty("package_type", r.param("package_type", "1"));
        reply(r, "10000", "success", data);
    }

    private static void modifyTime(StandInServer.Request r, JsonObject m) throws IOException {
        JsonObject data = new JsonObject();
        data.add("timestamp", chargeEntry(r, m).get("timestamp"));
        reply(r, "10000", "success", data);
    }

    private static void syncChargeList(StandInServer.Request r, JsonObject m) throws IOException {
        JsonObject entry = chargeEntry(r, m);
        entry.add("chargelistdata", JsonParser.parseString(r.param("chargelist_data", "{}")));
        entry.addProperty("timestamp", r.param("timestamp", "0"));
        JsonObject data = new JsonObject();
        data.add("timestamp", entry.get("timestamp"));
        reply(r, "10000", "success", data);
    }
}
