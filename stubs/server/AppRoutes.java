/*
 * Part of the stand-in server (see StandInServer): the app's own API, which can't be had here.
 * "/?method=<action>" (and "/app/<action>" for customer.ask.* and worker.headline.*) with form fields,
 * answered in the app's envelope {"result":1|0,"message":"...","data":...}. Every answer is computed
 * from the server's state (users, SMS codes, foremen, cases, sites, carts, favourites, orders,
 * contracts, messages, questions ...); an action it does not know answers result 0.
 * Also the H5 pages under "/web/" and uploaded files under "/upload/".
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Holds every app API action in one table: the constructor fills actions through the section
 * methods, handle picks one by method name and runs it while holding the lock on the shared state
 * object st, and Fail or parse errors become a result-0 envelope. All entity collections (users,
 * orders, contracts ...) live as JSON arrays inside st and are created on first use by arr and
 * obj.
 */
final class AppRoutes {

    /**
     * One API action; whatever it returns is turned into JSON by tree, and throwing Fail makes the
     * answer result 0 with the Fail's message.
     */
    interface Action {
        Object run(Call c);
    }

    /** An answer with result 0 and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /**
     * Used by tree for plain Java return values such as the String messages and Integer ids the
     * actions return.
     */
    private static final Gson GSON = new Gson();
    /**
     * Default page size: page uses it when handed a size of zero or less, and most actions pass it
     * as the page_size fallback.
     */
    private static final int PAGE = 10;
    /** The Q&A screens (customer.ask.*) page by 20. */
    private static final int QA_PAGE = 20;
    /**
     * The server's whole state; handle, captcha and page touch it only inside synchronized (st),
     * and every helper below assumes its caller already holds that lock.
     */
    private final JsonObject st;
    /**
     * Method name to handler; on() overwrites, so a name registered twice keeps the later handler,
     * and several names may share one Action.
     */
    private final Map<String, Action> actions = new HashMap<>();
    /**
     * Uploaded file bodies by upload id, kept in this map rather than in st; store fills it and
     * file serves it.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Shared source for SMS codes, captchas, ucodes and payment nonces.
     */
    private final Random random = new Random();

    /**
     * Each section call only registers handlers through on(), so their order matters only where
     * two sections use the same name.
     */
    private AppRoutes(StandInServer server) {
        st = server.state;
        account();
        home();
        foremen();
        sitesAndCases();
        decoration();
        contracts();
        messages();
        questions();
        uploads();
    }

    /**
     * Both "/" and "/app/" reach handle, which tells them apart by path; pages, uploads and
     * placeholder images get their own handlers.
     */
    static void register(StandInServer server) {
        AppRoutes routes = new AppRoutes(server);
        server.register("/", routes::handle);
        server.register("/app/", routes::handle);
        server.register("/web/", routes::page);
        server.register("/upload/", routes::file);
        server.register("/img/", AppRoutes::image);
    }

    /** The seed data's pictures: a plain 48x48 placeholder, one solid colour per name. */
    static void image(StandInServer.Request r) throws IOException {
        // A fixed 48x48 picture; no state is read, so this runs without the lock.
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // Masking with 0xBFBFBF clears bit 0x40 in each colour byte and the OR sets it again, so
        // every channel is at least 0x40 and the picture is never near black; the same path always
        // gives the same colour, e.g. a hash whose masked bits are 0 gives 0x404040 grey.
        int colour = 0x404040 | (r.path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.reply(200, "image/png", out.toByteArray());
    }

    /**
     * Later calls with the same name replace the earlier handler.
     */
    private void on(String action, Action a) {
        actions.put(action, a);
    }

    /**
     * Every API call answers HTTP through replyJson with the envelope, except the captcha, which
     * answers a PNG.
     */
    void handle(StandInServer.Request r) throws IOException {
        // "/app/customer.ask.questionlist" gives "customer.ask.questionlist" (the 5 characters of
        // "/app/" dropped); other paths take the method parameter, "" when absent, which matches
        // no action.
        String action = r.path.startsWith("/app/") ? r.path.substring(5) : r.param("method", "");
        // Handled before the envelope because its answer is an image, not JSON.
        if ("app.captcha.show".equals(action)) {
            captcha(r);
            return;
        }
        JsonObject envelope = new JsonObject();
        try {
            Action a = actions.get(action);
            if (a == null) {
                throw new Fail("未知的接口: " + action);
            }
            JsonElement data;
            // The action runs and its result is converted while holding the lock; tree returns a
            // JsonElement unchanged, so data may be an object that lives in st itself.
            synchronized (st) {
                data = tree(a.run(new Call(r)));
            }
            envelope.addProperty("result", 1);
            envelope.addProperty("message", "成功");
            envelope.add("data", data);
        } catch (Fail f) {
            envelope.addProperty("result", 0);
            envelope.addProperty("message", f.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
            envelope.addProperty("result", 0);
            envelope.addProperty("message", "参数错误: " + e.getMessage());
        }
        // Reached after success or either kind of failure, so each of these requests gets exactly
        // one reply.
        r.replyJson(envelope);
    }

    /** One request's fields and the caller it stands for. */
    final class Call {
        /**
         * The raw request; actions read its fields through p, need and i, and its upload parts and
         * Host header directly.
         */
        final StandInServer.Request r;

        Call(StandInServer.Request r) {
            this.r = r;
        }

        /**
         * A missing field, "" and the literal text "null" all read as "", so actions only ever
         * test isEmpty().
         */
        String p(String k) {
            String v = r.param(k);
            return v == null || "null".equals(v) ? "" : v;
        }

        /**
         * Fails the whole call with a missing-parameter message when p gives "", so a field sent
         * as "null" counts as missing too.
         */
        String need(String k) {
            String v = p(k);
            if (v.isEmpty()) {
                throw new Fail("缺少参数 " + k);
            }
            return v;
        }

        /**
         * Missing, empty or non-integer text gives the fallback, e.g. p="2.5" gives fallback,
         * p="3" gives 3.
         */
        int i(String k, int fallback) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /**
         * The ucode issued by newUser and returned by info is the login token; no ucode, or one
         * that matches no user (e.g. after cancelaccount), reads as a guest.
         */
        JsonObject userOrNull() {
            String ucode = p("ucode");
            return ucode.isEmpty() ? null : find("users", "ucode", ucode);
        }

        /**
         * For actions that need a login; the Fail message asks the caller to log in first.
         */
        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) {
                throw new Fail("请先登录");
            }
            return u;
        }

        /** The favourites owner: the user when logged in, else the device's cart key. */
        String who() {
            // A guest's favourites are keyed by "cart:" plus unique_cart, so a guest without
            // unique_cart shares the key "cart:" with every other such guest.
            JsonObject u = userOrNull();
            return u != null ? s(u, "userid") : "cart:" + p("unique_cart");
        }

        /**
         * Links sent back to the app use the Host the app itself called, so they work from
         * whatever address reached this server.
         */
        String base() {
            return "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/";
        }
    }

    // ---------------------------------------------------------------- state helpers

    JsonArray arr(String key) {
        // Replaces a missing or non-array value with an empty array, so reads never see null but a
        // read can add an empty collection to st.
        if (!(st.get(key) instanceof JsonArray)) {
            st.add(key, new JsonArray());
        }
        return st.getAsJsonArray(key);
    }

    /**
     * Same as arr for object-valued keys such as "sms", "ids", "carts" and "filters".
     */
    JsonObject obj(String key) {
        if (!(st.get(key) instanceof JsonObject)) {
            st.add(key, new JsonObject());
        }
        return st.getAsJsonObject(key);
    }

    /**
     * The per-object form: used on entities for nested lists like chief_ids, answers or dynamics,
     * creating an empty one inside the entity when absent.
     */
    static JsonArray arr(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /**
     * Null object, missing key and JSON null all read as ""; numbers read as their text (1001 as
     * "1001"), arrays and objects as their JSON text, which is what lets find compare ids stored
     * as numbers or strings.
     */
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Parses s's text after removing "km", so "9.5km" gives 9.5; empty or non-numeric text gives
     * 0, which many filters and sorts rely on.
     */
    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).replace("km", "")); // distances read "9.5km"
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Linear scan returning the first element whose field reads, through s, as value; the caller
     * holds the lock and gets the live object, so changes to it change st.
     */
    JsonObject find(String coll, String key, String value) {
        for (JsonElement e : arr(coll)) {
            if (value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Like find but ends the call with "<what> does not exist" when nothing matches.
     */
    JsonObject get(String coll, String key, String value, String what) {
        JsonObject o = find(coll, key, value);
        if (o == null) {
            throw new Fail(what + "不存在");
        }
        return o;
    }

    /**
     * null becomes JsonNull so o() can take absent values; JsonElements pass through uncopied;
     * anything else goes through Gson.
     */
    static JsonElement tree(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    /** An object from key/value pairs. */
    static JsonObject o(Object... kv) {
        // kv must alternate a String key and a value; an odd length throws
        // ArrayIndexOutOfBoundsException, and a repeated key keeps the later value.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    /** A copy of src with the pairs set. */
    static JsonObject with(JsonObject src, Object... kv) {
        // Deep-copies first, so an answer built from an entity can be changed without touching st;
        // the pairs then override fields of the same name.
        JsonObject c = src.deepCopy();
        for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) {
            c.add(e.getKey(), e.getValue());
        }
        return c;
    }

    /** The plain fields of src (values and lists of values), so that any entity with other nested shapes reads it. */
    static JsonObject flat(JsonObject src, Object... kv) {
        // Starts from an empty object and keeps only what the test below allows, then applies the
        // pairs as with() does.
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement v = e.getValue();
            // Keeps primitives and arrays that are empty or start with a primitive; nested
            // objects, arrays of objects and JSON nulls are dropped, e.g.
            // {"a":1,"b":{"x":1},"c":[{"y":2}],"d":["p"]} gives {"a":1,"d":["p"]}.
            if (v.isJsonPrimitive() || v.isJsonArray() && (v.getAsJsonArray().size() == 0 || v.getAsJsonArray().get(0).isJsonPrimitive())) {
                c.add(e.getKey(), v.deepCopy());
            }
        }
        return with(c, kv);
    }

    /**
     * Filter then map in collection order; each element must be a JSON object or getAsJsonObject
     * throws.
     */
    static JsonArray list(Iterable<JsonElement> src, Predicate<JsonObject> keep, Function<JsonObject, JsonElement> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(f.apply(e.getAsJsonObject()));
            }
        }
        return out;
    }

    /** The objects of a collection named by a list of ids, in the list's order. */
    JsonArray objs(String coll, String key, JsonArray ids) {
        // Keeps the order of ids and silently drops ids that name no object, e.g. a foreman
        // removed from the seed data leaves the cart shorter in the answer.
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject o = find(coll, key, id.getAsString());
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Pages are 1-based and p below 1 counts as 1; with size 10, p=2 gives elements 10 to 19, and
     * a page past the end gives an empty array.
     */
    static JsonArray page(JsonArray all, int p, int size) {
        JsonArray out = new JsonArray();
        int from = (Math.max(p, 1) - 1) * (size > 0 ? size : PAGE);
        for (int i = from; i < all.size() && i < from + (size > 0 ? size : PAGE); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /**
     * Sorts a copy; List.sort is stable, so elements that compare equal keep their collection
     * order.
     */
    static JsonArray sorted(JsonArray a, Comparator<JsonObject> c) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        l.sort(c);
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return out;
    }

    /**
     * Compares each element's string form, so 1001 and "1001" both match "1001".
     */
    static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every copy first and then appends once when on, so a value never appears twice and
     * turning it on again moves it to the end.
     */
    static void toggle(JsonArray a, String v, boolean on) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsString().equals(v)) {
                a.remove(i);
            }
        }
        if (on) {
            a.add(v);
        }
    }

    /** The picture URLs the app sends: a JSON list of URLs or of {url, width, height, mime} (ImageHelper, QuestionCreateActivity). */
    static JsonArray pictures(String sent) {
        JsonArray out = new JsonArray();
        // Empty text reads as an empty list; text that is not a JSON array throws and the call
        // answers "parameter error".
        for (JsonElement p : JsonParser.parseString(sent.isEmpty() ? "[]" : sent).getAsJsonArray()) {
            out.add(p.isJsonObject() ? s(p.getAsJsonObject(), "url") : p.getAsString());
        }
        return out;
    }

    /**
     * An empty part matches everything, so an absent search field means no filter.
     */
    static boolean like(String text, String part) {
        return part.isEmpty() || text.contains(part);
    }

    /** An id filter: no value given, or the same value. */
    static boolean is(String value, String want) {
        // Used for optional id filters: an empty want keeps every value.
        return want.isEmpty() || value.equals(want);
    }

    /**
     * Each counter (user, order, comment ...) runs on its own, starting at 1001 and stored in st's
     * "ids", so the first order is "1001" and the next "1002" whatever users exist.
     */
    String nextId(String counter) {
        JsonObject ids = obj("ids");
        int n = ids.has(counter) ? ids.get(counter).getAsInt() + 1 : 1001;
        ids.addProperty(counter, n);
        return String.valueOf(n);
    }

    /**
     * Minute-precision, fixed-width local time, so these strings sort and compare by time and
     * their first 7 characters are the year and month.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * Haversine distance on a 6371 km Earth between the entity and the caller's
     * latitude/longitude, with one decimal, e.g. equal points give "0.0km"; missing caller
     * coordinates give "", while an entity without coordinates reads as 0,0.
     */
    static String distance(Call c, JsonObject o) {
        double lat1 = Math.toRadians(d(o, "latitude")), lon1 = Math.toRadians(d(o, "longitude"));
        double lat2, lon2;
        try {
            lat2 = Math.toRadians(Double.parseDouble(c.p("latitude")));
            lon2 = Math.toRadians(Double.parseDouble(c.p("longitude")));
        } catch (NumberFormatException e) {
            return "";
        }
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        return String.format(Locale.ROOT, "%.1fkm", 2 * 6371 * Math.asin(Math.sqrt(h)));
    }

    boolean inCity(Call c, JsonObject o) {
        // city_code wins over city; either empty means every entity is in the city.
        String city = c.p("city_code").isEmpty() ? c.p("city") : c.p("city_code");
        // caseList names the city ("北京") rather than its code
        boolean named = false;
        for (JsonElement e : arr(obj("cities"), "citys")) {
            named |= city.equals(s(e.getAsJsonObject(), "cn_name")) && s(e.getAsJsonObject(), "city_code").equals(s(o, "city_code"));
        }
        return city.isEmpty() || city.equals(s(o, "city_code")) || named;
    }

    // ---------------------------------------------------------------- accounts

    String issueSms(String mobile) {
        // Six digits, zero-padded (e.g. 42 gives "000042"); a new code replaces any earlier one
        // for the mobile, so only the latest works.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        obj("sms").addProperty(mobile, code);
        return code;
    }

    /**
     * An empty code is always refused; a matching code is removed, so each code logs in or
     * registers only once.
     */
    void checkSms(String mobile, String code) {
        if (code.isEmpty() || !code.equals(s(obj("sms"), mobile))) {
            throw new Fail("验证码错误");
        }
        obj("sms").remove(mobile);
    }

    /** The password as typed: the app sends base64(md5[0,8] + base64(pwd) + md5[10,14]). */
    static String plain(String sent) {
        // The outer base64 text must be longer than 12 characters once decoded: 8 leading and 4
        // trailing characters are cut off and the middle is decoded again, e.g. 8 characters +
        // "MTIz" + 4 characters gives "123".
        try {
            String s = new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
            // Text of 12 characters or less after the first decode is not unwrapped, so the value
            // is kept exactly as sent.
            if (s.length() > 12) {
                return new String(Base64.getDecoder().decode(s.substring(8, s.length() - 4)), StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            // sent as typed
        }
        return sent;
    }

    /**
     * The user's ucode is a random non-negative long in hex after "U", and the password is stored
     * as plain text from plain(); "" means no password.
     */
    JsonObject newUser(String mobile, String password) {
        String id = nextId("user");
        JsonObject u = o("userid", id, "tel", mobile, "password", password, "nickname", "用户" + id, "name", "用户" + id,
                "picurl", "", "ucode", "U" + Long.toHexString(random.nextLong() & Long.MAX_VALUE), "created", now());
        arr("users").add(u);
        return u;
    }

    /**
     * The login answer; has_pwd is "0" for users made by SMS login or Weibo, and server_time is in
     * seconds.
     */
    static JsonObject info(JsonObject u) {
        return o("ucode", s(u, "ucode"), "userid", s(u, "userid"), "server_time", String.valueOf(System.currentTimeMillis() / 1000),
                "nickname", s(u, "nickname"), "has_pwd", s(u, "password").isEmpty() ? "0" : "1", "tel", s(u, "tel"),
                "name", s(u, "name"), "picurl", s(u, "picurl"));
    }

    /**
     * A user with no password (created by SMS or Weibo) can never pass here, and an unknown number
     * and a wrong password give the same message.
     */
    JsonObject byPassword(String mobile, String sent) {
        JsonObject u = find("users", "tel", mobile);
        if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(plain(sent))) {
            throw new Fail("手机号或密码错误");
        }
        return u;
    }

    /**
     * First SMS login signs the number up with no password; the code is consumed before the user
     * is looked up.
     */
    JsonObject bySms(String mobile, String code) {
        checkSms(mobile, code);
        JsonObject u = find("users", "tel", mobile);
        return u != null ? u : newUser(mobile, "");
    }

    /** 0: nothing yet, 1: has an order, 2: has a contract. */
    int stage(JsonObject u) {
        // A guest is always 0; a contract outranks an order, whatever state the contract is in.
        if (u == null) {
            return 0;
        }
        if (find("contracts", "userid", s(u, "userid")) != null) {
            return 2;
        }
        return find("orders", "userid", s(u, "userid")) != null ? 1 : 0;
    }

    /** The app's home type (Homepage.INT_USER_STATE_*): 0 general, 1 contract, 2 measure (has an order). */
    int indexState(JsonObject u) {
        int stage = stage(u);
        // Swaps the order of 1 and 2: stage 2 (contract) gives 1, stage 1 (order) gives 2, stage 0
        // stays 0.
        return stage == 2 ? 1 : stage == 1 ? 2 : 0;
    }

    private void account() {
        // sms_type 101 and 102 need a login, type 2 needs an already registered number, any other
        // type sends to any number; the code itself never appears in the answer.
        on("app.customer.sendSMS", c -> {
            String mobile = c.need("mobile");
            if (c.p("sms_type").equals("101") || c.p("sms_type").equals("102")) {
                c.user();
            } else if (c.p("sms_type").equals("2") && find("users", "tel", mobile) == null) {
                throw new Fail("该手机号未注册");
            }
            issueSms(mobile);
            return "验证码已发送";
        });
        // Stores a 4-digit code in the same "sms" map, so checkSms and app.customer.reg accept it
        // like a 6-digit one.
        on("app.user.smscode", c -> {
            // its one caller (RegisterActivity) takes a 4-digit code
            obj("sms").addProperty(c.need("tel"), String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
            return "send_success";
        });
        on("app.customer.orderChiefCode", c -> {
            issueSms(c.need("mobile"));
            return "验证码已发送";
        });
        // The number must be new and the SMS code right; registration answers as a login does,
        // with info().
        on("app.customer.lejuRegister", c -> {
            String mobile = c.need("mobile");
            if (find("users", "tel", mobile) != null) {
                throw new Fail("该手机号已注册");
            }
            checkSms(mobile, c.p("sms_code"));
            return info(newUser(mobile, plain(c.need("password"))));
        });
        // A two-step sign-up: any step other than "2" only checks the code and leaves it stored,
        // step "2" consumes it and creates the user.
        on("app.customer.reg", c -> {
            String tel = c.need("tel");
            if (find("users", "tel", tel) != null) {
                throw new Fail("该手机号已注册");
            }
            if (!c.p("step").equals("2")) {
                // The stored code is compared first, so an empty code also fails when nothing was
                // issued for the number.
                if (!c.p("code").equals(s(obj("sms"), tel)) || c.p("code").isEmpty()) {
                    throw new Fail("验证码错误");
                }
                return "success";
            }
            checkSms(tel, c.p("code"));
            newUser(tel, plain(c.need("password")));
            return "success";
        });
        on("app.customer.lejuLogin", c -> info(byPassword(c.need("mobile"), c.p("password"))));
        // The captcha is only checked when one was issued for session_id, and it is compared
        // case-insensitively but not consumed here.
        on("app.customer.login", c -> {
            String issued = s(obj("captcha"), c.p("session_id"));
            if (!issued.isEmpty() && !issued.equalsIgnoreCase(c.p("captcha"))) {
                throw new Fail("图片验证码错误");
            }
            return info(byPassword(c.need("username"), c.p("password")));
        });
        on("app.customer.lejuSMSLogin", c -> info(bySms(c.need("mobile"), c.p("sms_code"))));
        on("app.customer.weiboLogin", c -> {
            JsonObject weibo = JsonParser.parseString(c.need("weibo_param")).getAsJsonObject();
            // Weibo's idstr is preferred over uid; the Weibo user is matched by the "weibo" field,
            // and a new one is created with no phone and no password.
            String uid = s(weibo, "idstr").isEmpty() ? s(weibo, "uid") : s(weibo, "idstr");
            JsonObject u = find("users", "weibo", uid);
            if (u == null) {
                u = newUser("", "");
                u.addProperty("weibo", uid);
                u.addProperty("nickname", s(weibo, "screen_name"));
                u.addProperty("picurl", s(weibo, "profile_image_url"));
            }
            return info(u);
        });
        on("app.customer.setPWD", c -> {
            c.user().addProperty("password", plain(c.need("password")));
            return "密码已设置";
        });
        // Both screens' field names are accepted; a user with no password can change it by sending
        // an empty old password, since plain("") gives "".
        Action change = c -> {
            JsonObject u = c.user();
            String old = c.p("old_password").isEmpty() ? c.p("old_pw") : c.p("old_password");
            String neu = c.p("new_password").isEmpty() ? c.p("new_pw") : c.p("new_password");
            // An empty new password is refused with the same message as a wrong old one.
            if (!s(u, "password").equals(plain(old)) || neu.isEmpty()) {
                throw new Fail("原密码错误");
            }
            u.addProperty("password", plain(neu));
            return "密码已修改";
        };
        on("app.customer.changePWD", change);
        on("app.customer.password", change);
        on("app.customer.findPWD", c -> {
            // The user is looked up before the code is checked, so an unknown number fails without
            // consuming its code.
            JsonObject u = get("users", "tel", c.need("mobile"), "用户");
            checkSms(c.p("mobile"), c.p("sms_code"));
            u.addProperty("password", plain(c.need("password")));
            return "密码已重置";
        });
        on("app.customer.bindMobile", c -> {
            JsonObject u = c.user();
            String mobile = c.need("mobile");
            JsonObject other = find("users", "tel", mobile);
            // Compares object identity, so the user may re-bind the number he already holds.
            if (other != null && other != u) {
                throw new Fail("该手机号已被绑定");
            }
            checkSms(mobile, c.p("sms_code"));
            u.addProperty("tel", mobile);
            return o("userid", s(u, "userid"), "nickname", s(u, "nickname"), "tel", mobile, "ucode", s(u, "ucode"));
        });
        // The nickname and name both take the new username, which must be non-empty.
        on("app.customer.rename", c -> {
            JsonObject u = c.user();
            u.addProperty("nickname", c.need("username"));
            u.addProperty("name", c.p("username"));
            return o("username", c.p("username"));
        });
        // The avatar is the uploaded "data" part stored by store(); the same URL is returned under
        // both names the screens read.
        Action avatar = c -> {
            JsonObject u = c.user();
            u.addProperty("picurl", store(c, "data"));
            return o("avatar", s(u, "picurl"), "picurl", s(u, "picurl"));
        };
        on("app.customer.changeAvatar", avatar);
        on("app.customer.avatar", avatar);
        // Both values come from stage(): state is 0, 1 or 2 and index_state the home type
        // indexState derives from it.
        on("app.customer.getstate", c -> {
            int stage = stage(c.userOrNull());
            return o("user", o("state", stage, "index_state", indexState(c.userOrNull())));
        });
        on("app.customer.cancelaccount", c -> {
            // JsonArray.remove compares by equality, which for this object means the user itself;
            // his orders, contracts and favourites stay in st.
            arr("users").remove(c.user());
            return o("code", 1, "message", "账号已注销");
        });
        // Device tokens are kept once each.
        on("app.customer.noLoginDeviceToken", c -> {
            if (!has(arr("devices"), c.need("devicetoken"))) {
                arr("devices").add(c.p("devicetoken"));
            }
            return "ok";
        });
        on("app.customer.PerfectInformation", c -> {
            c.user();
            return obj("filters").get("perfect_information");
        });
        on("app.customer.doPerfectInformation", c -> {
            JsonObject u = c.user();
            for (String k : new String[] {"hobby_style", "family_room", "decoration_stage"}) {
                u.addProperty(k, c.p(k));
            }
            return "已保存";
        });
        // All domains point back at this server, so the app keeps calling it for API, chat and H5
        // pages.
        on("app.system.init", c -> o("new_domain", c.base(), "old_domain", c.base(), "chat_domain", c.r.exchange.getRequestHeaders().getFirst("Host"),
                "mobile_domain", c.base() + "web/", "is_production", true, "user_auth_version", s(obj("system"), "user_auth_version"),
                "local_cache_version", s(obj("system"), "local_cache_version")));
        on("app.system.info", c -> obj("system").get("upgrade"));
        // A captcha passes at most once: it is removed after a match, and one never issued (empty)
        // always fails.
        on("app.captcha.check", c -> {
            String issued = s(obj("captcha"), c.need("devicetoken"));
            if (issued.isEmpty() || !issued.equalsIgnoreCase(c.p("captcha_code"))) {
                throw new Fail("图片验证码错误");
            }
            obj("captcha").remove(c.p("devicetoken"));
            return "验证通过";
        });
        on("app.captcha.chiefconf", c -> o("chief_icon", obj("system").get("chief_icon")));
        // Only records the statistics row; nothing reads the "measure_statistics" collection in
        // this class.
        on("app.customer.measureStatistics", c -> {
            c.user();
            arr("measure_statistics").add(o("ucode", c.p("ucode"), "house_num", c.p("house_num"), "work_order_id", c.p("work_order_id"),
                    "client_date", c.p("client_date")));
            return "ok";
        });
    }

    /** GET ?method=app.captcha.show&devicetoken=..: a PNG of four digits, kept for app.captcha.check and app.customer.login. */
    private void captcha(StandInServer.Request r) throws IOException {
        // Four digits, zero-padded, stored under devicetoken, else session_id, else "".
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        synchronized (st) {
            obj("captcha").addProperty(r.param("devicetoken", r.param("session_id", "")), code);
        }
        // 3x5 digit glyphs, one row of three bits per character
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        // The 80x30 image holds four glyphs; each glyph pixel is a 4x4 block, so a 3x5 glyph is 12
        // px wide, and cells repeat every 19 px from x=4.
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 80; x++) {
                // ch is the character cell, gx the glyph column inside it (3 is the gap), gy the
                // glyph row from y=5; e.g. x=27, y=9 gives ch 1, gx 1, gy 1.
                int ch = (x - 4) / 19, gx = ((x - 4) % 19) / 4, gy = (y - 5) / 4;
                // The x >= 4 test is needed because Java division truncates toward zero: x=1 gives
                // ch 0 and gx 0 and would draw into the margin.
                boolean on = ch >= 0 && ch < 4 && gx < 3 && gy >= 0 && gy < 5 && x >= 4
                        && font[code.charAt(ch) - '0'].charAt(gy * 3 + gx) == '1';
                // Dark glyph pixels on a light background.
                img.setRGB(x, y, on ? 0x202020 : 0xF0F0E0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- home, city, adverts

    private void home() {
        // Returns the seed cities as stored; the same value serves both city screens.
        on("app.customer.getCity", c -> st.get("cities"));
        on("app.customer.getAllCity", c -> st.get("cities"));
        on("app.customer.advers", c -> st.get("adverts"));
        // Assembles the home page from state: at most 3 notices, 4 cases, 4 foremen and 4 sites of
        // the caller's city, 3 type-1 questions, and the caller's orders and contracts; a guest
        // gets the general home.
        on("app.customer.getHome", c -> {
            JsonObject u = c.userOrNull();
            JsonObject h = obj("home");
            int stage = stage(u);
            String uid = u == null ? "" : s(u, "userid");
            // Type "2" questions are topics; only the first one in the collection is shown.
            JsonArray topics = list(arr("questions"), q -> s(q, "type").equals("2"), q -> q);
            JsonObject topic = topics.size() == 0 ? null : topics.get(0).getAsJsonObject();
            // is_measure is 1 once the user has an order or contract, is_owner "1" only with a
            // contract, and the camera entry is enabled only with a contract.
            return o("icon", h.get("icon"), "icon_new", h.get("icon"), "activity", h.get("activity"), "focus", h.get("focus"),
                    "free_design", h.get("free_design"), "decorate_strategy", h.get("decorate_strategy"),
                    "measure_link", c.base() + "web/StaticPages/measure", "is_measure", stage > 0 ? 1 : 0,
                    "is_owner", stage == 2 ? "1" : "0", "state", indexState(u), "index_state", indexState(u),
                    "message", page(sysMessages(u), 1, 3),
                    "case_list", page(list(arr("cases"), k -> inCity(c, k), k -> caseInfo(c, k)), 1, 4),
                    "star_chief", page(list(arr("foremen"), f -> inCity(c, f), f -> chief(c, f)), 1, 4),
                    "near_construction", page(list(arr("sites"), x -> inCity(c, x), x -> flat(x, "distance", distance(c, x))), 1, 4),
                    "hot_quiz", page(list(arr("questions"), q -> s(q, "type").equals("1"), q -> o("quiz_id", s(q, "question_id"),
                            "pic_url", s(q, "logo"), "quiz_content", s(q, "title"), "answer_count", arr(q, "answers").size())), 1, 3),
                    "hot_topic", topic == null ? null : o("logo", s(topic, "logo"), "title", s(topic, "title"), "question_id", s(topic, "question_id"),
                            "description", s(topic, "description"), "content", s(topic, "content"), "content_answer_num", arr(topic, "answers").size(),
                            "content_answer_user", s(question(c, topic), "content_answer_user"), "content_answer_one", s(question(c, topic), "content_answer_one")),
                    "contract_notice", o("chief_list", list(arr("contracts"), k -> s(k, "userid").equals(uid) && !s(k, "signed").equals("1"),
                            k -> o("chief_id", s(k, "chief_id"), "pic_url", s(foreman(s(k, "chief_id")), "pic_url"),
                                    "chief_name", s(foreman(s(k, "chief_id")), "name"), "desc", "合同待签署", "contract_id", s(k, "contract_id")))),
                    "quantity_quotation", o("order_list", orders(u)),
                    "construction_management", list(arr("contracts"), k -> s(k, "userid").equals(uid), this::management),
                    "recent_situation", list(arr("contracts"), k -> s(k, "userid").equals(uid), this::news),
                    "camera", o("status", stage == 2 ? 1 : 0, "custom", o("activity_type", "web", "target_url", c.base() + "web/camera")));
        });
        // Matches foremen and site names containing the keyword in the caller's city; foremen come
        // first with type 1, sites after with type 2, and an empty keyword matches every name.
        on("app.customer.searchKeywordAssociation", c -> {
            String k = c.p("keyword");
            JsonArray out = list(arr("foremen"), f -> inCity(c, f) && s(f, "name").contains(k), f -> o("keyword", s(f, "name"), "xid", s(f, "chief_id"), "type", 1));
            out.addAll(list(arr("sites"), x -> inCity(c, x) && s(x, "building_site_name").contains(k),
                    x -> o("keyword", s(x, "building_site_name"), "xid", s(x, "building_site_id"), "type", 2)));
            return o("association_list", out);
        });
        // reservation_number counts all orders of all users.
        on("app.customer.houseDesign", c -> with(obj("home").getAsJsonObject("house_design"), "reservation_number", String.valueOf(arr("orders").size())));
    }

    // ---------------------------------------------------------------- foremen, carts, favourites

    JsonObject foreman(String id) {
        // null when unknown; s(null, ..) reads "" so most callers tolerate a missing foreman.
        return find("foremen", "chief_id", id);
    }

    /**
     * The cart belongs to the device's unique_cart, not to the user, so it is the same whether or
     * not the caller is logged in.
     */
    JsonArray cart(Call c) {
        return arr(obj("carts"), c.p("unique_cart"));
    }

    /**
     * Keys are "<owner>:<type>": type "1" foremen, "2" cases, "favour" case likes and "question"
     * questions.
     */
    JsonArray favourites(Call c, String type) {
        return arr(obj("favourites"), c.who() + ":" + type);
    }

    /** ChiefInfo / ChiefDetailData / StarChief / Cheif4Cart / ChiefSummary (nearbyChief) shape; is_expected "1" (the list) and hasFull (the cart): booked out this month. */
    JsonObject chief(Call c, JsonObject f) {
        // is_cart tells whether the device's cart holds him; is_expected and hasFull both mean no
        // booking is left this month.
        return flat(f, "is_cart", has(cart(c), s(f, "chief_id")) ? 1 : 0, "is_expected", left(f) == 0 ? "1" : "0", "hasFull", left(f) == 0);
    }

    /** Refuses a foreman with no booking left this month, in the words his detail shows. */
    void bookable(JsonObject f) {
        // Called before any order names him, so a booked-out foreman stops the whole order.
        if (left(f) == 0) {
            throw new Fail(s(f, "name") + "本月预约已满");
        }
    }

    /** This month's bookings of him out of his chief_reserve. */
    int left(JsonObject f) {
        String id = s(f, "chief_id");
        // chief_reserve minus the orders of all users this month that list him, never below 0,
        // e.g. a reserve of 3 with two such orders leaves 1; a foreman without chief_reserve reads
        // 0 and is always booked out.
        return Math.max(0, (int) d(f, "chief_reserve") - list(arr("orders"), x -> has(arr(x, "chief_ids"), id) && s(x, "order_time").startsWith(now().substring(0, 7)), x -> x).size());
    }

    /** A nearbyChief row's distance: his first (nearest) site's. */
    static double nearest(JsonObject chief) {
        // Relies on space_list already being sorted nearest first.
        JsonArray l = chief.getAsJsonArray("space_list");
        // No sites gives MAX_VALUE so he sorts last; a site with an empty distance (caller sent no
        // position) reads as 0.
        return l.size() == 0 ? Double.MAX_VALUE : d(l.get(0).getAsJsonObject(), "distance");
    }

    /**
     * Foremen of the caller's city that pass keep, in the answer shape of chief().
     */
    JsonArray chiefsOf(Call c, Predicate<JsonObject> keep) {
        return list(arr("foremen"), f -> inCity(c, f) && keep.test(f), f -> chief(c, f));
    }

    /** A foreman carrying every label asked for: a JSON list of tag ids (one per filter group) or a comma-separated list. */
    static boolean labelled(JsonObject f, String labels) {
        // Text starting with "[" is parsed as a JSON array of ids, other text is split on commas;
        // an empty filter gives one "" entry, which is skipped, so every foreman passes.
        List<String> want = labels.startsWith("[") ? strings(JsonParser.parseString(labels).getAsJsonArray()) : java.util.Arrays.asList(labels.split(","));
        for (String l : want) {
            // A label counts if it is in the comma-separated tags (wrapped in commas so "1" does
            // not match "11") or in the label array, e.g. tags "a,b" and label "b" match.
            if (!l.isEmpty() && !("," + s(f, "tags") + ",").contains("," + l + ",") && !has(arr(f, "label"), l)) {
                return false;
            }
        }
        return true;
    }

    /**
     * key is a label_keys value ("good" or "bad" as evaluationOf sets them); "" gives all his
     * evaluations.
     */
    JsonArray evaluations(String chiefId, String key) {
        return list(arr("evaluations"), e -> s(e, "chief_id").equals(chiefId) && (key.isEmpty() || has(arr(e, "label_keys"), key)), e -> e);
    }

    /** One of his grades as his evaluations set it (evaluationOf), else his score. */
    static String grade(JsonObject f, String key) {
        // grades is written by evaluationOf; a grade with no evaluations behind it is "" and falls
        // back to his overall score.
        String g = s(f.getAsJsonObject("grades"), key);
        return g.isEmpty() ? s(f, "chief_score") : g;
    }

    /** The mean of key over his evaluations that keep and carry it, to one decimal; "" when none does. */
    String mean(String chiefId, Predicate<JsonObject> keep, String key) {
        // Only evaluations that pass keep and have a non-empty key count, so blank grades do not
        // pull the mean down.
        double sum = 0;
        int n = 0;
        for (JsonElement x : evaluations(chiefId, "")) {
            if (keep.test(x.getAsJsonObject()) && !s(x.getAsJsonObject(), key).isEmpty()) {
                sum += d(x.getAsJsonObject(), key);
                n++;
            }
        }
        // Rounded to one decimal, e.g. 4, 5 and 5 give 14/3 = 4.67, 46.7 rounds to 47, so "4.7".
        return n == 0 ? "" : String.valueOf(Math.round(sum / n * 10) / 10.0);
    }

    /**
     * The grade table comes from the foreman; label_list counts his evaluations per chief_labels
     * key, while label_evaluate_count and the paged evaluate_list use the key asked for.
     */
    JsonObject evaluateSummary(String chiefId, String key, int p, int size) {
        JsonArray all = evaluations(chiefId, "");
        JsonObject f = foreman(chiefId);
        JsonArray labels = new JsonArray();
        // One entry per configured label key, each counted with evaluations(chiefId, k).
        for (JsonElement l : arr(obj("filters"), "chief_labels")) {
            String k = s(l.getAsJsonObject(), "key");
            labels.add(o("key", k, "name", s(l.getAsJsonObject(), "name"), "count", String.valueOf(evaluations(chiefId, k).size())));
        }
        return o("decoration", grade(f, "decoration"), "schedule", grade(f, "schedule"), "serve", grade(f, "serve"), "measurement", grade(f, "measurement"),
                "manage", grade(f, "manage"), "accurate", grade(f, "accurate"), "chief_score", s(f, "chief_score"), "sum_num", String.valueOf(all.size()),
                "evaluate_count", String.valueOf(all.size()), "label_evaluate_count", String.valueOf(evaluations(chiefId, key).size()),
                "label_list", labels, "evaluate_list", page(list(evaluations(chiefId, key), e -> true, e -> flat(e, "name", s(e, "nickname"))), p, size));
    }

    /**
     * Registers the foreman, cart, booking and favourite actions; they all read foremen through
     * chief() or chiefV2() so booked-out and cart flags stay consistent.
     */
    private void foremen() {
        on("app.customer.getChiefList", c -> {
            // offset is the page number: 20 foremen a page; listorder 2 sorts by sales, 3 by score
            JsonArray all = chiefsOf(c, f -> labelled(f, c.p("label")) && like(s(f, "name"), c.p("chief_name")) && is(s(f, "chief_id"), c.p("chief_id")));
            // Any listorder other than 2 or 3 sorts by ranks.
            String by = c.p("listorder").equals("2") ? "contract_last_month" : c.p("listorder").equals("3") ? "chief_score" : "ranks";
            // Descending by d(), so a foreman missing the field (read as 0) sorts last.
            all = sorted(all, (a, b) -> Double.compare(d(b, by), d(a, by)));
            // Each foreman of the page carries his cases as id and picture only.
            JsonArray data = list(page(all, c.i("offset", 1), 20), f -> true, f -> with(f, "case_list", list(casesOf(s(f, "chief_id")), k -> true,
                    k -> o("case_id", s(k, "case_id"), "pic_url", s(k, "pic_url")))));
            // a user with an order sees the foremen of the order instead (10 a page)
            JsonArray mine = new JsonArray();
            // A foreman in several of the user's orders appears once per order.
            for (JsonElement order : orders(c.userOrNull())) {
                mine.addAll(list(order.getAsJsonObject().getAsJsonArray("chief_list"), x -> true, x -> chief(c, foreman(s(x, "chief_id")))));
            }
            // state 1 whenever the user has any foreman on order; the app then shows measure_list
            // instead of the plain list.
            int state = mine.size() == 0 ? 0 : 1;
            return o("state", state, "chief_list", o("count", all.size(), "data", data), "cart_num", String.valueOf(cart(c).size()),
                    "measure_desc", state == 0 ? "" : "您已预约" + mine.size() + "位工长", "measure_list", page(mine, c.i("offset", 1), 10),
                    "star_chief", page(chiefsOf(c, f -> s(f, "star_type").equals("1")), 1, 3));
        });
        on("app.customer.getChiefScreen", c -> obj("filters").get("chief_screen"));
        on("app.customer.chiefFilterOption", c -> obj("filters").get("chief_screen"));
        // Every foreman of the city except the one given; the list is not paged.
        on("app.customer.getRecommendChief", c -> {
            JsonArray l = chiefsOf(c, f -> !s(f, "chief_id").equals(c.p("chief_id")));
            return o("reason", "同城推荐", "count", l.size(), "chief_list", l, "cart_num", cart(c).size());
        });
        // Here offset is an index into the ranked list, not a page number, and count (default
        // PAGE) caps how many follow it.
        on("app.customer.getStarChief", c -> {
            JsonArray l = sorted(chiefsOf(c, f -> true), (a, b) -> Double.compare(d(b, "ranks"), d(a, "ranks")));
            JsonArray out = new JsonArray();
            // offset below 0 starts at 0; an offset past the end gives an empty list.
            for (int i = Math.max(c.i("offset", 0), 0); i < l.size() && out.size() < c.i("count", PAGE); i++) {
                out.add(l.get(i));
            }
            return o("reason", "明星工长", "count", l.size(), "chief_list", out, "cart_num", cart(c).size());
        });
        // each foreman's sites nearest first; the foremen by their nearest site (one with none last)
        on("app.customer.nearbyChief", c -> o("chief_list", sorted(list(arr("foremen"), f -> inCity(c, f), f -> with(chief(c, f), "chief_name", s(f, "name"),
                "mouth_contract_num", s(f, "contract_last_month"),
                "space_list", sorted(list(arr("sites"), x -> s(x, "chief_id").equals(s(f, "chief_id")), x -> o("space_name", s(x, "building_site_name"),
                        "house_type", s(x, "house_type"), "type", 1, "distance", distance(c, x), "latitude", s(x, "latitude"),
                        "longitude", s(x, "longitude"), "xid", s(x, "building_site_id"))), (a, b) -> Double.compare(d(a, "distance"), d(b, "distance"))))),
                (a, b) -> Double.compare(nearest(a), nearest(b)))));
        // Combines his cases, sites, evaluation summary and booking state into the detail page's
        // synopsis.
        on("app.customer.chiefInfoSynopsis", c -> {
            // Unknown chief_id ends the call with a not-exists message.
            JsonObject f = get("foremen", "chief_id", c.need("chief_id"), "工长");
            String id = s(f, "chief_id");
            JsonArray cases = list(arr("cases"), k -> s(k, "chief_id").equals(id), k -> caseInfo(c, k));
            JsonArray sites = list(arr("sites"), x -> s(x, "chief_id").equals(id), x -> flat(x, "distance", distance(c, x)));
            // Only the first 3 evaluations are sent with the synopsis.
            JsonObject owner = evaluateSummary(id, "", 1, 3);
            // this month's bookings of him out of his chief_reserve; none left: type 4, booked out this month
            int left = left(f);
            // decoratinglist: one row a community, its distance and how many of his sites are there
            Function<JsonObject, JsonArray> community = x -> list(sites, y -> s(y, "site").equals(s(x, "site")), y -> y);
            // type 4 marks a booked-out foreman, 1 a bookable one; mark is 1 if the caller
            // favourited him; decoratinglist keeps the first site of each community, so sites A
            // and B of one community and C of another give two rows, A with site 2 and C with site
            // 1.
            return flat(f, "id", id, "cart_num", cart(c).size(), "h5_url", c.base() + "web/chief/" + id, "share_url", c.base() + "web/chief/" + id,
                    "native_place", s(f, "hometown"), "mark", has(favourites(c, "1"), id) ? 1 : 0, "is_reserve", 1, "state", 0, "type", left == 0 ? 4 : 1, // state 0: a normal foreman
                    "chief_residue_reserve", left,
                    "notice", new JsonArray(), "authentication_label", f.get("authentication_label"),
                    // his cases are the ones his case tab lists as recommended (chiefInfoCase): each is sent once
                    "synopsis", o("accomplish_case_list", new JsonArray(), "recommend_case_list", cases, "building_site_list", sites, "owner_evaluate", owner,
                            "description", s(f, "description"), "description_h5", c.base() + "web/chief/" + id,
                            "decoratinglist", list(sites, x -> community.apply(x).get(0) == x, x -> o("id", s(x, "building_site_id"),
                                    "site", community.apply(x).size(), "distance", s(x, "distance"))),
                            "characteristic", f.get("characteristic"), "has_video", 0, "accomplish_case_count", 0,
                            "recommend_case_count", cases.size(), "building_site_count", sites.size(), "owner_evaluate_count", s(owner, "sum_num")));
        });
        // Paged with p and page_size; count is the total before paging.
        on("app.customer.chiefInfoCase", c -> {
            JsonArray l = list(arr("cases"), k -> s(k, "chief_id").equals(c.p("chief_id")), k -> caseInfo(c, k));
            return o("count", String.valueOf(l.size()), "case_list", page(l, c.i("p", 1), c.i("page_size", PAGE)));
        });
        // Same site shape as the synopsis, paged.
        on("app.customer.chiefInfoBuildingSite", c -> o("list", page(list(arr("sites"), x -> s(x, "chief_id").equals(c.p("chief_id")),
                x -> flat(x, "distance", distance(c, x))), c.i("p", 1), c.i("page_size", PAGE))));
        // key filters the evaluations paged into evaluate_list.
        on("app.customer.chiefInfoEvaluate", c -> o("evaluate", evaluateSummary(c.need("chief_id"), c.p("key"), c.i("p", 1), c.i("page_size", PAGE))));
        // Reuses evaluateSummary but sends only the first evaluation of the requested page, or
        // null when there is none.
        on("app.customer.evaluateList", c -> {
            JsonObject sum = evaluateSummary(c.need("chief_id"), c.p("key"), c.i("p", 1), c.i("page_size", PAGE));
            JsonArray l = sum.getAsJsonArray("evaluate_list");
            // evaluate_list is a single object here, not a list.
            return o("label_list", sum.get("label_list"), "evaluate_list", l.size() == 0 ? null : l.get(0));
        });
        // An evaluation's detail with its replies; the fields added after it come from the
        // foreman's summary.
        on("app.customer.chiefEvaluateInfo", c -> {
            JsonObject e = get("evaluations", "evaluate_id", c.need("evaluate_id"), "评价");
            // custom_label splits the stored label names; add_evaluate and data are always empty.
            JsonObject info = flat(e, "replay", o("content", arr(e, "replies"), "can_replay", 1), "add_evaluate", new JsonArray(), "data", new JsonArray(),
                    "custom_label", labelNames(e));
            // the grade table: the foreman's scores, as evaluateSummary sends them
            flat(evaluateSummary(s(e, "chief_id"), "", 1, PAGE)).entrySet().forEach(x -> info.add(x.getKey(), x.getValue()));
            // The summary's flat fields, such as schedule, manage and accurate, replace the
            // evaluation's own values of the same name, so the page shows the foreman's grades.
            return info;
        });
        // verify "1" means certified; any other value, including none, reads as not certified.
        on("app.customer.chiefnocertified", c -> {
            JsonObject f = get("foremen", "chief_id", c.need("chief_id"), "工长");
            return s(f, "verify").equals("1") ? "该工长已认证" : "该工长尚未认证";
        });
        // Allows a booking only if each named foreman has bookings left and the user has no
        // earlier order naming any of them.
        on("app.customer.checkApplyChiefTimeLimit", c -> {
            // a guest (empty ucode) has ordered nothing yet; chief_id may be several ids, "1,2"
            JsonObject u = c.userOrNull();
            // Unknown ids are skipped; a booked-out foreman fails before the user's orders are
            // looked at.
            for (String id : c.p("chief_id").split(",")) {
                if (foreman(id) != null) {
                    bookable(foreman(id));
                }
            }
            // A guest has no orders to clash with, so the loop does nothing.
            for (JsonElement e : u == null ? new JsonArray() : arr("orders")) {
                JsonObject order = e.getAsJsonObject();
                // Any order of the user that already lists any one of the ids is a clash.
                if (s(order, "userid").equals(s(u, "userid"))
                        && java.util.Arrays.stream(c.p("chief_id").split(",")).anyMatch(id -> has(arr(order, "chief_ids"), id))) {
                    throw new Fail("您已预约过该工长");
                }
            }
            return "可以预约";
        });
        // Adds a foreman to the device's cart; the answer is the cart size as text.
        Action add = c -> {
            get("foremen", "chief_id", c.need("chief_id"), "工长");
            // At most 5 foremen; re-adding one already in a full cart passes and only moves him to
            // the end.
            if (cart(c).size() >= 5 && !has(cart(c), c.p("chief_id"))) {
                throw new Fail("最多选择5位工长");
            }
            // The foreman is checked to exist before this, so the cart holds only known ids at the
            // time of adding.
            toggle(cart(c), c.p("chief_id"), true);
            return String.valueOf(cart(c).size());
        };
        // Removing an id not in the cart changes nothing and still answers the size.
        Action del = c -> {
            toggle(cart(c), c.need("chief_id"), false);
            return String.valueOf(cart(c).size());
        };
        // Drops the cart key; cart() recreates it empty on the next read.
        Action clear = c -> {
            obj("carts").remove(c.p("unique_cart"));
            return "0";
        };
        on("app.customer.addChiefCart", add);
        on("app.customer.addChiefCartV2", add);
        on("app.customer.delChiefCart", del);
        on("app.customer.delChiefCartV2", del);
        on("app.customer.clearChiefCart", clear);
        on("app.customer.clearChiefCartV2", clear);
        // Cart foremen in cart order; notify_a is "" for an empty cart.
        on("app.customer.chiefCartList", c -> o("chief_list", list(objs("foremen", "chief_id", cart(c)), f -> true, f -> chief(c, f)),
                "notify_a", cart(c).size() == 0 ? "" : "已选择" + cart(c).size() + "位工长"));
        // Plain list shape of the V2 cart screen.
        on("app.customer.chiefCartListV2", c -> list(objs("foremen", "chief_id", cart(c)), x -> true, f -> o("id", s(f, "chief_id"), "name", s(f, "name"), "pic_url", s(f, "pic_url"), "level", s(f, "level"),
                    "service_area", s(f, "service_area"), "from", s(f, "hometown"), "years", s(f, "year_num"), "sum_work", s(f, "works"))));
        // Creates an order for the caller's foremen; a guest is logged in (or signed up) by mobile
        // and SMS code first.
        on("app.customer.orderChief", c -> {
            // c.user() is called again only to reuse userOrNull's result as non-null.
            JsonObject u = c.userOrNull() != null ? c.user() : bySms(c.need("mobile"), c.p("code"));
            JsonArray chiefs = new JsonArray();
            // chief_id: the order form sends a JSON list, e.g. ["1","2"]; the others a single id
            // a site visit (mode 3) names the site in contract_id: its foreman is booked
            JsonObject site = c.p("mode").equals("3") ? find("sites", "building_site_id", c.p("contract_id")) : null;
            // A site visit books the site's foreman; otherwise chief_id as sent, and with none the
            // whole cart.
            String ids = site != null ? s(site, "chief_id") : c.p("chief_id").isEmpty() ? String.join(",", strings(cart(c))) : c.p("chief_id");
            // Strips brackets and quotes, so ["1","2"] becomes 1,2; empty pieces are skipped, and
            // each id must exist and be bookable.
            for (String id : ids.replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!id.isEmpty()) {
                    bookable(get("foremen", "chief_id", id, "工长"));
                    chiefs.add(id);
                }
            }
            // The order's mobile falls back to the user's number when the form sends none.
            JsonObject order = newOrder(u, chiefs, c.p("user_name"), c.p("mobile").isEmpty() ? s(u, "tel") : c.p("mobile"), c.p("hand_city_name"), c.p("mode"));
            // Marks the order as a visit of this site; visits() counts these.
            if (site != null) {
                order.addProperty("building_site_id", s(site, "building_site_id")); // the site visited
            }
            // Ordered foremen leave the device's cart; the answer is a login answer so a guest
            // becomes logged in.
            chiefs.forEach(id -> toggle(cart(c), id.getAsString(), false)); // the ordered foremen leave the cart
            return info(u);
        });
        // A second booking form: no login and no booked-out check; an unknown mobile gives an
        // order with no user (userid "").
        Action apply = c -> {
            JsonArray chiefs = new JsonArray();
            for (String id : c.p("chief_id").split(",")) {
                if (!id.isEmpty()) {
                    chiefs.add(id);
                }
            }
            // city_name here, where orderChief reads hand_city_name.
            newOrder(find("users", "tel", c.need("mobile")), chiefs, c.p("user_name"), c.p("mobile"), c.p("city_name"), c.p("mode"));
            return "预约成功";
        };
        on("app.customer.applyChiefV2", apply);
        on("app.customer.apply", apply);
        // Favourites a foreman (type 1, the default) or a case (any other type); mode "1" adds,
        // any other mode removes.
        on("app.customer.uccollection", c -> {
            c.user();
            // The mark_id must exist in the collection of that type.
            String type = c.p("type").isEmpty() ? "1" : c.p("type");
            get(type.equals("1") ? "foremen" : "cases", type.equals("1") ? "chief_id" : "case_id", c.need("mark_id"), type.equals("1") ? "工长" : "案例");
            // toggle keeps each id once however often it is favourited.
            toggle(favourites(c, type), c.p("mark_id"), c.p("mode").equals("1"));
            return c.p("mode").equals("1") ? "收藏成功" : "已取消收藏";
        });
        // The user's favourite foremen in favourite order with cart flag and bookings left;
        // month_apply_number counts all orders of all users.
        on("app.customer.uccollectionlistchief", c -> {
            c.user();
            return o("collection_list", page(list(objs("foremen", "chief_id", favourites(c, "1")), f -> true,
                    f -> flat(f, "id", s(f, "chief_id"), "mark", "1", "is_cart", has(cart(c), s(f, "chief_id")) ? 1 : 0, "num_left", left(f))),
                    c.i("p", 1), c.i("page_size", PAGE)), "month_apply_number", String.valueOf(arr("orders").size()), "cart_num", cart(c).size());
        });
        // Case favourites (type "2") in the collection shape of collectionCase.
        on("app.customer.uccollectionlistcase", c -> {
            c.user();
            return o("collection_list", page(list(objs("cases", "case_id", favourites(c, "2")), k -> true, this::collectionCase), c.i("p", 1),
                    c.i("page_size", PAGE)),
                    "month_apply_number", String.valueOf(arr("orders").size()), "cart_num", cart(c).size());
        });
        // chiefV2 with the extra fields the older detail screen reads.
        on("app.customer.chiefInfo", c -> {
            // its caller (ChiefDetailActivity) reads the star count as level, works as work_num, the trades as profession, his cases' styles as style
            JsonObject f = get("foremen", "chief_id", c.need("chief_id"), "工长");
            // level and work_num are truncated to int; style lists his cases' styles once each in
            // first-seen order, thanks to LinkedHashSet.
            return with(chiefV2(c, f), "tel", s(f, "mobile"), "avatar", s(f, "pic_url"), "level", (int) d(f, "star"), "work_num", (int) d(f, "works"),
                    "from", s(f, "hometown"), "profession", s(f, "tags"), "auth", (int) d(f, "verify"),
                    "style", String.join(",", new java.util.LinkedHashSet<>(strings(list(casesOf(s(f, "chief_id")), k -> true, k -> tree(s(k, "style")))))));
        });
        // The V2 detail shape unchanged.
        on("app.customer.chiefInfoV2", c -> chiefV2(c, get("foremen", "chief_id", c.need("chief_id"), "工长")));
        // Older list: city, label and home-town filters; unsorted unless ranks or service asks for
        // it.
        on("app.customer.chiefList", c -> {
            JsonArray l = list(arr("foremen"), f -> inCity(c, f) && labelled(f, c.p("label"))
                    && like(s(f, "hometown"), c.p("home")), f -> flat(f, "native_place", s(f, "hometown"), "case_count", casesOf(s(f, "chief_id")).size(),
                    "comment_count", evaluations(s(f, "chief_id"), "").size(), "is_work", 1, "auth", s(f, "verify")));
            // Either flag sorts by ranks, descending.
            if (c.i("ranks", 0) > 0 || c.i("service", 0) > 0) {
                l = sorted(l, (a, b) -> Double.compare(d(b, "ranks"), d(a, "ranks")));
            }
            return o("gzlist", page(l, c.i("p", 1), PAGE), "sum", l.size(), "cart_num", cart(c).size());
        });
        // His grades and all his evaluations, unpaged.
        on("app.customer.commentList", c -> {
            JsonObject f = get("foremen", "chief_id", c.need("chief_id"), "工长");
            JsonArray l = evaluations(s(f, "chief_id"), "");
            return o("id", s(f, "chief_id"), "ranks", s(f, "ranks"), "level", s(f, "level"), "satisfaction", s(f, "chief_score"),
                    "quality", grade(f, "decoration"), "service", grade(f, "serve"), "progress", grade(f, "schedule"), "management", grade(f, "manage"),
                    "price", grade(f, "accurate"), "comment_count", l.size(),
                    "comment_list", list(l, e -> true, e -> o("nickname", s(e, "nickname"), "content", s(e, "content"), "add_time", s(e, "time"))));
        });
    }

    /**
     * Each element read through getAsString, so the array must hold only primitives.
     */
    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsString()));
        return l;
    }

    /**
     * All cases of one foreman in collection order.
     */
    JsonArray casesOf(String chiefId) {
        return list(arr("cases"), k -> s(k, "chief_id").equals(chiefId), k -> k);
    }

    /** The app sends no street address with an order (user_place is the screen it came from): the city stands for it. */
    JsonObject newOrder(JsonObject u, JsonArray chiefs, String name, String mobile, String city, String mode) {
        // order_num is "D" plus the id, e.g. order 1001 is "D1001".
        String id = nextId("order");
        // The address id equals the order id; picked starts empty, and measured, urged and
        // measure_times are absent until something adds them.
        JsonObject order = o("order_id", id, "order_num", "D" + id, "order_time", now(), "userid", u == null ? "" : s(u, "userid"),
                "user_name", name, "mobile", mobile, "city_name", city, "mode", mode, "chief_ids", chiefs, "picked", new JsonArray(),
                "address", o("address_id", id, "decoration_address", city, "decoration_address_attach", ""));
        arr("orders").add(order);
        return order;
    }

    /**
     * The V2 detail of one foreman: counts of evaluations, cases, sites, all orders, his service
     * and price grades next to his overall score, and his cases and sites.
     */
    JsonObject chiefV2(Call c, JsonObject f) {
        String id = s(f, "chief_id");
        JsonArray evals = evaluations(id, "");
        return flat(f, "id", id, "native_place", s(f, "hometown"), "experience_years", s(f, "year_num"), "content", s(f, "description"),
                "comment_count", evals.size(), "case_count", casesOf(id).size(), "cart_num", cart(c).size(),
                "decorating_count", list(arr("sites"), x -> s(x, "chief_id").equals(id), x -> x).size(), "apply_num", arr("orders").size(),
                "service", o("chief_service_score", grade(f, "serve"), "plat_service_score", s(f, "chief_score")),
                "price", o("chief_price_score", grade(f, "accurate"), "plat_price_score", s(f, "chief_score")),
                "caselist", list(casesOf(id), k -> true, k -> flat(k, "pic_url", s(k, "pic_url"), "cost", s(k, "price"))),
                "decoratinglist", list(arr("sites"), x -> s(x, "chief_id").equals(id), x -> o("address", s(x, "address"), "area", s(x, "size"),
                        "total_amount", s(x, "quotation_price"), "start_date", s(x, "start_date"))),
                "zxxc_list", new JsonArray());
    }

    // ---------------------------------------------------------------- sites and cases

    /** CaseInfo shape. */
    JsonObject caseInfo(Call c, JsonObject k) {
        // evaluate_count counts only top-level comments (pid "0") of the case.
        return flat(k, "id", s(k, "case_id"), "distance", distance(c, k), "evaluate_count", String.valueOf(comments(s(k, "case_id"), "0").size()));
    }

    /**
     * The favourites screen shape: space_info is sent as its count.
     */
    JsonObject collectionCase(JsonObject k) {
        return flat(k, "id", s(k, "case_id"), "name", s(k, "title"), "community_name", s(k, "address"), "mark", "1", "space_info", arr(k, "space_info").size());
    }

    /**
     * pid "0" gives top-level comments; a comment id gives the replies filed under it.
     */
    JsonArray comments(String caseId, String pid) {
        return list(arr("comments"), m -> s(m, "case_id").equals(caseId) && s(m, "pid").equals(pid), m -> m);
    }

    /**
     * Sites of the caller's city passing keep; nearby is true when the caller sent a position.
     */
    JsonArray sites(Call c, Predicate<JsonObject> keep) {
        // Distance is worked out twice per site, once for the field and once for the flag.
        JsonArray l = list(arr("sites"), x -> inCity(c, x) && keep.test(x), x -> flat(x, "distance", distance(c, x), "nearby", !distance(c, x).isEmpty()));
        // sort_by 1: 离我最近, 2: 评论最多, 3: 参观最多 (the visits booked to the site)
        return c.p("sort_by").equals("1") ? sorted(l, (a, b) -> Double.compare(d(a, "distance"), d(b, "distance")))
                : c.p("sort_by").equals("2") ? sorted(l, (a, b) -> Double.compare(d(b, "comment_num"), d(a, "comment_num")))
                : c.p("sort_by").equals("3") ? sorted(l, (a, b) -> Integer.compare(visits(b), visits(a))) : l;
    }

    /** The visits (预约参观: mode 3 orders) that name the site. */
    int visits(JsonObject site) {
        // Counts mode-3 orders of all users that name the site.
        return list(arr("orders"), o -> s(o, "mode").equals("3") && s(o, "building_site_id").equals(s(site, "building_site_id")), o -> o).size();
    }

    /**
     * Registers site, case, comment and like actions.
     */
    private void sitesAndCases() {
        // Site list filtered by construction stage and house type, sorted by sites() and paged.
        on("app.customer.nearbyBuildingSite", c -> {
            // stage_filter: a JSON list, "[]" for all; house_type_filter: one type, "0" for all
            String stage = c.p("stage_filter").replaceAll("[\\[\\]\" ]", ""), types = "," + c.p("house_type_filter") + ",";
            // Commas on both sides so stage "1" does not match "11", e.g. filter ["2","3"] becomes
            // ",2,3,".
            String stages = "," + stage + ",";
            // Empty stage filter keeps every stage; house type "" or "0" keeps every type.
            JsonArray l = sites(c, x -> (stage.isEmpty() || stages.contains("," + s(x, "stage") + ","))
                    && (c.p("house_type_filter").isEmpty() || c.p("house_type_filter").equals("0") || types.contains("," + s(x, "house_type_id") + ",")));
            return o("building_site_num", l.size(), "building_site_list", page(l, c.i("page_num", 1), c.i("page_size", PAGE)));
        });
        // With xid, the site of that id or the sites of that foreman (type "1"); without, the
        // keyword anywhere in name, address or foreman name.
        on("app.customer.searchBuildingSiteResult", c -> {
            // An empty keyword is contained in every text, so it keeps every site.
            JsonArray l = sites(c, x -> c.p("xid").isEmpty() ? (s(x, "building_site_name") + s(x, "address") + s(x, "chief_name")).contains(c.p("keyword"))
                    : c.p("xid").equals(s(x, c.p("type").equals("1") ? "chief_id" : "building_site_id")));
            return o("building_site_num", l.size(), "building_site_list", page(l, c.i("page_num", 1), PAGE));
        });
        // Filter options come from the seed filters as stored.
        on("app.customer.nearbyBuildingSiteFilter", c -> obj("filters").get("site_filter"));
        // The site with its distance and its foreman's score and contracts of last month; an
        // unknown foreman gives "".
        on("app.customer.buildingSiteDetail", c -> {
            JsonObject x = get("sites", "building_site_id", c.need("building_site_id"), "工地");
            return with(x, "distance", distance(c, x), "chief_score", s(foreman(s(x, "chief_id")), "chief_score"),
                    "mouth_contract_num", s(foreman(s(x, "chief_id")), "contract_last_month"));
        });
        on("app.customer.caseList", c -> {
            // param: the drawer's ids joined by ",", or the quick filter's JSON list (["style_1"])
            String[] want = c.p("param").isEmpty() ? new String[0] : c.p("param").replaceAll("[\\[\\]\" ]", "").split(",");
            // Each wanted filter id must be among the case's filter_ids; chief_id, when sent,
            // narrows to one foreman.
            return o("case_list", page(list(arr("cases"), k -> inCity(c, k) && is(s(k, "chief_id"), c.p("chief_id")) && matches(k, want),
                    k -> caseInfo(c, k)), c.i("p", 1), c.i("page_size", PAGE)));
        });
        on("app.customer.caseListScreen", c -> obj("filters").get("case_screen"));
        // Case detail with its foreman, favourite and like flags.
        on("app.customer.caseListparticulars", c -> {
            JsonObject k = get("cases", "case_id", c.need("case_id"), "案例");
            JsonObject f = foreman(s(k, "chief_id"));
            // A guest never has the case marked as favourite, though is_favour is still read from
            // the device's likes.
            boolean mark = c.userOrNull() != null && has(favourites(c, "2"), s(k, "case_id"));
            return with(k, "id", s(k, "case_id"), "name", s(k, "title"), "chief_name", s(f, "name"), "chief_avatar", s(f, "pic_url"),
                    "chief_auth", s(f, "verify"), "tel", s(f, "mobile"), "is_mark", mark ? 1 : 0, "is_favour", has(favourites(c, "favour"), s(k, "case_id")) ? 1 : 0,
                    "cart_num", cart(c).size(), "share_url", c.base() + "web/case/" + s(k, "case_id"), "user_identity", s(f, "user_identity"),
                    "CaseSum", String.valueOf(comments(s(k, "case_id"), "0").size()));
        });
        // All cases of the city, or of one foreman when chief_id is sent, paged.
        on("app.customer.accomplishCaseLists", c -> {
            JsonArray l = list(arr("cases"), k -> inCity(c, k) && is(s(k, "chief_id"), c.p("chief_id")), k -> caseInfo(c, k));
            return o("count", String.valueOf(l.size()), "list", page(l, c.i("p", 1), c.i("page_size", PAGE)));
        });
        // Top-level comments only, each with its count of replies.
        on("app.customer.getCaseComments", c -> {
            JsonArray l = comments(c.need("case_id"), "0");
            return o("count", String.valueOf(l.size()), "comment_list", page(list(l, m -> true,
                    m -> flat(m, "reply_count", comments(s(m, "case_id"), s(m, "comment_id")).size())), c.i("p", 1), c.i("page_size", PAGE)));
        });
        // pid defaults to "0", making a top-level comment; reply_id is stored as sent.
        on("app.customer.caseComment", c -> {
            JsonObject u = c.user();
            get("cases", "case_id", c.need("case_id"), "案例");
            // content must be non-empty.
            addComment(u, c.p("case_id"), c.need("content"), c.p("pid").isEmpty() ? "0" : c.p("pid"), c.p("reply_id"));
            return "评论成功";
        });
        // Replies are always filed under the top-level comment.
        on("app.customer.commentReply", c -> {
            JsonObject u = c.user();
            JsonObject to = get("comments", "comment_id", c.need("comment_id"), "评论");
            // Replying to a reply keeps the top comment's id: replying to 1002 whose pid is 1001
            // files under 1001 with reply_id 1002.
            String pid = s(to, "pid").equals("0") ? s(to, "comment_id") : s(to, "pid");
            addComment(u, s(to, "case_id"), c.need("content"), pid, s(to, "comment_id"));
            return "回复成功";
        });
        // The replies filed under comment_id, each with who wrote it and to whom.
        on("app.customer.replyList", c -> {
            // The case is read from the comment so only replies of the same case are listed.
            JsonArray l = comments(s(get("comments", "comment_id", c.need("comment_id"), "评论"), "case_id"), c.p("comment_id"));
            return o("sub_count", String.valueOf(l.size()), "sub", page(list(l, m -> true, m -> {
                // A reply_id naming no comment gives empty to_name and to_id.
                JsonObject to = find("comments", "comment_id", s(m, "reply_id"));
                return o("id", s(m, "comment_id"), "from_name", s(m, "username"), "from_id", s(m, "user_id"), "to_name", s(to, "username"),
                        "to_id", s(to, "user_id"), "reply_id", s(m, "reply_id"), "pid", s(m, "pid"), "content", s(m, "content"),
                        "create_time", s(m, "time"), "update_time", s(m, "time"), "case_id", s(m, "case_id"));
            }), c.i("p", 1), c.i("page_size", PAGE)));
        });
        // space matches anywhere in the case's space_info JSON text; an empty space keeps every
        // case.
        on("app.customer.caseListV2", c -> o("case", page(list(arr("cases"), k -> arr(k, "space_info").toString().contains(c.p("space")),
                k -> o("id", s(k, "case_id"), "name", s(k, "title"), "pic", s(k, "pic_url"), "pic_num", s(k, "image_count"),
                        "favour_num", String.valueOf(favourCount(s(k, "case_id"))), "completed_date", s(k, "end_date"))), c.i("p", 1), PAGE),
                "cartNum", cart(c).size()));
        // Case detail V2: user_feedback's a, b, c and d become keys "1" to "4", null where absent.
        on("app.customer.caseDetailV2", c -> {
            JsonObject k = get("cases", "case_id", c.need("case_id"), "案例");
            JsonObject f = foreman(s(k, "chief_id"));
            // Cases without user_feedback use an empty object so the four keys are null.
            JsonObject fb = k.has("user_feedback") ? k.getAsJsonObject("user_feedback") : new JsonObject();
            return with(k, "name", s(k, "title"), "chief_name", s(f, "name"), "chief_avatar", s(f, "pic_url"), "chief_auth", s(f, "verify"),
                    "tel", s(f, "mobile"), "pic_num", s(k, "image_count"), "favour_num", favourCount(s(k, "case_id")),
                    "is_favour", has(favourites(c, "favour"), s(k, "case_id")) ? 1 : 0, "cart_num", cart(c).size(),
                    "share_url", c.base() + "web/case/" + s(k, "case_id"),
                    "user_feedback", o("1", fb.get("a"), "2", fb.get("b"), "3", fb.get("c"), "4", fb.get("d")));
        });
        // Like a case: the answer is the number of owners (users or device keys) who like it.
        on("app.customer.favour", c -> {
            toggle(favourites(c, "favour"), c.need("case_id"), true);
            return String.valueOf(favourCount(c.p("case_id")));
        });
        // Removing a like not there changes nothing and still answers the count.
        on("app.customer.unFavour", c -> {
            toggle(favourites(c, "favour"), c.need("case_id"), false);
            return String.valueOf(favourCount(c.p("case_id")));
        });
    }

    /**
     * Empty and "0" filters mean "any"; every other filter must be present, e.g. filter_ids
     * "style_1,area_2" passes ["style_1"] but not ["style_3"].
     */
    static boolean matches(JsonObject k, String[] want) {
        // Commas on both sides stop "style_1" matching "style_10".
        String ids = "," + s(k, "filter_ids") + ",";
        for (String w : want) {
            if (!w.isEmpty() && !w.equals("0") && !ids.contains("," + w + ",")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans every favourites key; only keys ending ":favour" are likes.
     */
    int favourCount(String caseId) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : obj("favourites").entrySet()) {
            // Each owner counts once per case, since toggle keeps one copy per list.
            if (e.getKey().endsWith(":favour") && has(e.getValue().getAsJsonArray(), caseId)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The author's id and nickname are copied at posting time; a later rename does not change old
     * comments.
     */
    void addComment(JsonObject u, String caseId, String content, String pid, String replyId) {
        arr("comments").add(o("comment_id", nextId("comment"), "case_id", caseId, "user_id", s(u, "userid"), "username", s(u, "nickname"),
                "content", content, "pid", pid, "reply_id", replyId, "time", now()));
    }

    // ---------------------------------------------------------------- decoration flow: orders, measuring, dynamics, evaluations

    JsonArray orders(JsonObject u) {
        // A guest reads "-", which no order's userid equals, so orders with empty userid from
        // apply are never shown to guests.
        String uid = u == null ? "-" : s(u, "userid");
        return list(arr("orders"), x -> s(x, "userid").equals(uid), x -> o("order_id", s(x, "order_id"), "order_num", s(x, "order_num"),
                "order_time", s(x, "order_time"), "address", x.get("address"), "chief_list", list(objs("foremen", "chief_id", arr(x, "chief_ids")),
                        f -> true, f -> orderRow(x, f))));
    }

    /** An order's foreman row: the list and the schedule read chief_name as "level:name" (MeasureChiefAdapter, ForemanScheduleActivity). */
    JsonObject orderRow(JsonObject order, JsonObject f) {
        // The "level:name" form is what the order list and schedule split on.
        return with(orderChief(order, f), "chief_name", s(f, "level") + ":" + s(f, "name"));
    }

    /** OrderChief shape for one foreman of an order. */
    JsonObject orderChief(JsonObject order, JsonObject f) {
        // One foreman's state within one order, read from the order's picked, measured and urged
        // lists and any contract for this order and foreman.
        String id = s(f, "chief_id");
        JsonObject k = null;
        // A later matching contract replaces an earlier one, so the last one in the collection
        // wins.
        for (JsonElement e : arr("contracts")) {
            if (s(e.getAsJsonObject(), "order_id").equals(s(order, "order_id")) && s(e.getAsJsonObject(), "chief_id").equals(id)) {
                k = e.getAsJsonObject();
            }
        }
        // signed needs a contract whose signed is "1"; picked and measured are per-foreman lists
        // in the order.
        boolean picked = has(arr(order, "picked"), id), measured = has(arr(order, "measured"), id), signed = k != null && s(k, "signed").equals("1");
        // The contract's quota_id as an int, 0 without a contract or quotation.
        int quota = k == null ? 0 : (int) d(k, "quota_id");
        // The quotation is looked up only when the contract names one; its total comes from
        // totalled().
        JsonObject q = quota > 0 ? find("quotations", "quotation_id", s(k, "quota_id")) : null;
        // chief_lock 10: picked, waiting for his contract; chief_status 30 measured, 40 quoted;
        // an unsigned contract is the copy to sign (contract_copy_id), a signed one the contract
        return o("chief_id", id, "pic_url", s(f, "pic_url"), "name", s(f, "name"), "chief_name", s(f, "name"), "chief_mobile", s(f, "mobile"),
                "chat_id", s(f, "chat_id"), "measure_id", s(order, "order_id"), "chief_lock", picked ? 10 : 0, "user_identity", s(f, "user_identity"),
                "chief_status", quota > 0 ? 40 : measured ? 30 : 10, "contract_copy_id", k == null || signed ? "" : s(k, "contract_id"),
                "chief_order_status", signed ? "已签约" : k != null ? "待签约" : picked ? "已选定" : measured ? "已量房" : "待量房", "measure_desc_status", measured ? measuredAt(order, id).replace(":", "：").replaceFirst(" ", ":") : "待量房",
                "new_quota_desc_status", q == null ? "" : "报价" + s(totalled(q), "quote") + "元",
                "gauge_status", measured ? 1 : 0, "house_num", houseNum(order, id),
                "urging", has(arr(order, "urged"), id), "contract_id", signed ? (int) d(k, "contract_id") : 0,
                "contract_payment", signed && s(k, "paid").equals("1"), "quota_id", quota, "rating_id", (int) d(measureRating(order, id), "evaluate_id"),
                "pay_link_params", k == null ? null : o("contract_id", s(k, "contract_id"), "amount", firstPayment(k)));
    }

    /** When the foreman measured the order's house ("yyyy-MM-dd HH:mm"), "" before. */
    String measuredAt(JsonObject order, String chiefId) {
        // Missing measure_times reads "" through s(null, ..).
        return s(order.getAsJsonObject("measure_times"), chiefId);
    }

    /** The number of the house a foreman measured for the order (his drawing in the measuring module), "" before. */
    String houseNum(JsonObject order, String chiefId) {
        // Tolerates a null order, as node() and contract screens may pass one.
        return s(order == null ? null : order.getAsJsonObject("house_nums"), chiefId);
    }

    /** The order owner's evaluation of this foreman's measuring, or null. */
    JsonObject measureRating(JsonObject order, String chiefId) {
        // The last matching evaluation wins; with none the caller's rating_id becomes 0 because
        // d(null, ..) reads 0.
        JsonObject found = null;
        for (JsonElement e : arr("evaluations")) {
            JsonObject x = e.getAsJsonObject();
            if (s(x, "node").equals("measure") && s(x, "chief_id").equals(chiefId) && s(x, "userid").equals(s(order, "userid"))) {
                found = x;
            }
        }
        return found;
    }

    /**
     * An order of another user is reported exactly as a missing one.
     */
    JsonObject orderOf(Call c, String id) {
        JsonObject order = get("orders", "order_id", id, "订单");
        if (!s(order, "userid").equals(s(c.user(), "userid"))) {
            throw new Fail("订单不存在");
        }
        return order;
    }

    /**
     * One avatar per foreman per order, duplicates kept.
     */
    JsonArray avatars(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonElement e : orders(u)) {
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("chief_list")) {
                a.add(s(f.getAsJsonObject(), "pic_url"));
            }
        }
        return a;
    }

    /**
     * Saves a new evaluation of the caller for chief_id, resolves its label ids to names and
     * good/bad keys, then recomputes that foreman's score and grades.
     */
    JsonObject evaluationOf(Call c, String node) {
        // Needs a login, so the evaluation always has an owner.
        JsonObject u = c.user();
        String id = nextId("evaluate");
        // avg_score is score when sent, else quality.
        JsonObject e = o("evaluate_id", id, "userid", s(u, "userid"), "nickname", s(u, "nickname"), "pic_url", s(u, "picurl"), "node", node,
                "chief_id", c.p("chief_id"), "contract_id", c.p("contract_id"), "content", c.p("content"), "time", now(),
                "avg_score", c.p("score").isEmpty() ? c.p("quality") : c.p("score"), "label", "", "label_keys", new JsonArray(),
                "images", pictures(c.p("images")), "quality", c.p("quality"), "manner", c.p("manner"), "schedule", c.p("schedule"),
                "manage", c.p("manage"), "accurate", c.p("accurate"));
        // label_id: a JSON list of evaluate_config ids (measuring) or of evaluate_labels keys (nodes);
        // the evaluation keeps the labels' names and their good/bad keys
        List<String> names = new ArrayList<>();
        // label_id may be a JSON array or comma-separated text; each id is looked up in both label
        // tables.
        for (String l : c.p("label_id").startsWith("[") ? strings(JsonParser.parseString(c.p("label_id")).getAsJsonArray())
                : java.util.Arrays.asList(c.p("label_id").split(","))) {
            // label_keys gets "good" or "bad" once whatever the number of labels found in that
            // group, since toggle keeps one copy.
            for (String key : new String[] {"good", "bad"}) {
                // Measuring labels are matched by their id.
                for (JsonElement x : arr(obj("filters").getAsJsonObject("evaluate_config"), key)) {
                    if (s(x.getAsJsonObject(), "id").equals(l)) {
                        names.add(s(x.getAsJsonObject(), "label_name"));
                        toggle(arr(e, "label_keys"), key, true);
                    }
                }
                // Node labels are matched by their key, in each step of each node.
                for (JsonElement n : arr(obj("filters"), "evaluate_labels")) {
                    for (JsonElement step : arr(n.getAsJsonObject(), "data")) {
                        for (JsonElement x : arr(step.getAsJsonObject().getAsJsonObject("label"), key)) {
                            if (s(x.getAsJsonObject(), "key").equals(l)) {
                                names.add(s(x.getAsJsonObject(), "value"));
                                toggle(arr(e, "label_keys"), key, true);
                            }
                        }
                    }
                }
            }
        }
        // Names of unknown label ids are left out; an empty label_id gives label "".
        e.addProperty("label", String.join(",", names));
        // Appended before the recomputation, so the new evaluation counts in his means.
        arr("evaluations").add(e);
        // his score: the mean over his evaluations; each grade: over those that carry it (the measuring's score grades his measuring)
        JsonObject f = foreman(s(e, "chief_id"));
        // An evaluation of an unknown foreman is still saved, but no score changes.
        if (f != null) {
            // Score is the mean avg_score over all his evaluations, kept unchanged if none has
            // one.
            String by = s(f, "chief_id"), score = mean(by, x -> true, "avg_score");
            f.addProperty("chief_score", score.isEmpty() ? s(f, "chief_score") : score);
            // Each grade is the mean over evaluations that carry that field; a grade with none
            // becomes "", and grade() then falls back to chief_score.
            f.add("grades", o("decoration", mean(by, x -> true, "quality"), "serve", mean(by, x -> true, "manner"), "schedule", mean(by, x -> true, "schedule"),
                    "manage", mean(by, x -> true, "manage"), "accurate", mean(by, x -> true, "accurate"),
                    "measurement", mean(by, x -> s(x, "node").equals("measure"), "avg_score")));
        }
        return e;
    }

    /** The names of an evaluation's labels. */
    static JsonArray labelNames(JsonObject e) {
        // Splits the stored comma-joined names, skipping empty pieces.
        JsonArray out = new JsonArray();
        for (String l : s(e, "label").split(",")) {
            if (!l.isEmpty()) {
                out.add(l);
            }
        }
        return out;
    }

    /** The word the rating screens show for an evaluation's score (TypeConvertTextUtil.changeBar). */
    static String gradeWord(JsonObject e) {
        // The score is rounded up and held to 1..5 before picking the word, e.g. 3.2 gives 4
        // (index 3), 0.5 gives 1, 7 gives 5; no score gives "".
        return s(e, "avg_score").isEmpty() ? "" : new String[] {"非常差", "很差", "一般", "很好", "非常好"}[(int) Math.max(1, Math.min(5, Math.ceil(d(e, "avg_score")))) - 1];
    }

    /**
     * Registers the decoration flow: booking, measuring, schedule, picks, evaluations and dynamics
     * of the user's orders and contracts.
     */
    private void decoration() {
        // The booking node: all of the user's orders with the avatars of their foremen.
        on("app.customer.DecorationApply", c -> {
            JsonArray l = orders(c.user());
            return o("now_schedule", stage(c.user()), "order_list", l, "avatar_list", o("apply", avatars(c.user()), "measure", new JsonArray()),
                    "empty_data_status", l.size() == 0 ? 0 : 1, "empty_data_desc", l.size() == 0 ? "您还没有预约工长" : "");
        });
        // The measuring node, narrowed to one address when address_id is sent.
        on("app.customer.DecorationMeasure", c -> {
            JsonArray l = list(orders(c.user()), x -> is(s(x.getAsJsonObject("address"), "address_id"), c.p("address_id")), x -> x);
            // dissatisfied: 1 while the user is marked dissatisfied with the measuring (the node then offers 我想换工长)
            return o("now_schedule", stage(c.user()), "order_list", l, "avatar_list", o("apply", new JsonArray(), "measure", avatars(c.user())),
                    "address_list", list(l, x -> true, x -> x.get("address")), "dissatisfied", s(c.user(), "dissatisfied").equals("1") ? 1 : 0, "platform_list", new JsonArray(),
                    "platform_link", c.base() + "web/StaticPages/services", "design_server", c.base() + "web/StaticPages/design", "empty_data_status", l.size() == 0 ? 0 : 1,
                    "empty_data_desc", l.size() == 0 ? "暂无量房信息" : "");
        });
        // The schedule tab lists the seed nodes, each tagged with the user's current stage.
        on("app.customer.DecorationSchedule", c -> {
            int now = stage(c.user());
            // the tab's four nodes, each with the text its empty page shows
            return o("now_schedule", now, "node_list", list(arr("schedule_nodes"), n -> true, n -> with(n, "now_schedule", now)));
        });
        // Three steps for one foreman of one order: booked (always lit), measured and signed.
        on("app.customer.viewSchedule", c -> {
            JsonObject order = orderOf(c, c.need("order_id"));
            JsonObject chief = orderRow(order, get("foremen", "chief_id", c.need("chief_id"), "工长"));
            JsonArray reach = new JsonArray();
            // The booking step is always lit, with the order's time.
            reach.add(o("lit", 1, "name", "预约", "time", s(order, "order_time"), "desc", "已预约"));
            // The measuring step is lit once the foreman is in the order's measured list.
            reach.add(o("lit", has(arr(order, "measured"), c.p("chief_id")) ? 1 : 0, "name", "量房", "time", measuredAt(order, c.p("chief_id")), "desc", has(arr(order, "measured"), c.p("chief_id")) ? "已量房" : "待量房"));
            // orderChief sends contract_id 0 until signed, which reads "0" here.
            reach.add(o("lit", s(chief, "contract_id").equals("0") ? 0 : 1, "name", "签约", "time", "", "desc", s(chief, "chief_order_status")));
            return o("order_sn", s(order, "order_num"), "chief_list", chief, "reach_list", reach, "chief_desc_status", s(chief, "chief_order_status"),
                    "cancellations", "");
        });
        // Any changes other than "2" picks; picking twice keeps one entry.
        on("app.customer.pick", c -> {
            // changes 1 picks (locks) the foreman for the contract, 2 cancels the pick
            boolean pick = !c.p("changes").equals("2");
            // measure_id is the order id; the order must belong to the caller.
            toggle(arr(orderOf(c, c.need("measure_id")), "picked"), c.need("chief_id"), pick);
            return pick ? "已选定工长" : "已取消选中";
        });
        // Urging again keeps one entry; orderChief then reports urging true.
        on("app.customer.urge", c -> {
            toggle(arr(orderOf(c, c.need("measure_id")), "urged"), c.need("chief_id"), true);
            return "已催促工长";
        });
        // job_id is the order id; the foreman leaves the order's chief_ids but his picked or
        // measured marks stay.
        on("app.customer.stopOrder", c -> {
            JsonObject order = orderOf(c, c.need("job_id"));
            // Removing an id not in the order changes nothing.
            toggle(arr(order, "chief_ids"), c.need("chief_id"), false);
            return "已取消预约";
        });
        // Counts every foreman of every order of the user, measured or not.
        on("app.customer.dissatisfiedMeasure", c -> {
            int n = 0;
            for (JsonElement e : orders(c.user())) {
                n += e.getAsJsonObject().getAsJsonArray("chief_list").size();
            }
            return o("desc", "已量房工长" + n + "位", "count", n);
        });
        on("app.customer.measurementEvaluate", c -> {
            // comment: the evaluation asked for (a foreman's rating_id, a dynamic's dynamic_markid), else the latest of the measuring
            JsonArray mine = list(arr("evaluations"), e -> s(e, "userid").equals(s(c.user(), "userid"))
                    && (c.p("comment").isEmpty() ? s(e, "node").equals("measure") : s(e, "evaluate_id").equals(c.p("comment"))), e -> e);
            // The last matching evaluation is the latest; none gives empty fields and null images.
            JsonObject e = mine.size() == 0 ? new JsonObject() : mine.get(mine.size() - 1).getAsJsonObject();
            return o("node_name", "量房", "grade", s(e, "avg_score"), "evaluate", gradeWord(e), "content", s(e, "content"),
                    "images", e.get("images"), "big_images", e.get("images"), "evaluate_label", labelNames(e), "score_detail", new JsonArray());
        });
        // The foreman must exist; the answer's rating_id is what orderChief later finds through
        // measureRating.
        on("app.customer.measurementEvaluateSubmit", c -> {
            get("foremen", "chief_id", c.need("chief_id"), "工长");
            return o("rating_id", s(evaluationOf(c, "measure"), "evaluate_id"));
        });
        // Needs a login; the answer is the label configuration as stored.
        on("app.customer.measurementNoEvaluate", c -> {
            c.user();
            return obj("filters").get("evaluate_config");
        });
        // The evaluation takes the dynamic's node as its node, and the dynamic records the
        // evaluation's id.
        on("app.customer.nodeEvaluate", c -> {
            // node_id: the dynamic evaluated (NodeAmountActivity sends its dynamic_id); the dynamic then names the evaluation
            JsonObject dyn = dynamic(contractOf(c, c.need("contract_id")), c.need("node_id"));
            // evaluate_id is a digits-only counter value, so parseInt below cannot fail.
            String id = s(evaluationOf(c, s(dyn, "dynamic_node")), "evaluate_id");
            // viewScore later reads the evaluation back by this id.
            dyn.addProperty("dynamic_markid", Integer.parseInt(id));
            return o("id", id);
        });
        // Same as nodeEvaluate, but the evaluation's node is always "completion".
        on("app.customer.completionEvaluate", c -> {
            // evaluate_id: the completion dynamic evaluated (CompleteCommentActivity sends its dynamic_id), marked as nodeEvaluate marks one
            JsonObject dyn = dynamic(contractOf(c, c.need("contract_id")), c.need("evaluate_id"));
            // evaluate_id here names the dynamic, not an evaluation.
            String id = s(evaluationOf(c, "completion"), "evaluate_id");
            dyn.addProperty("dynamic_markid", Integer.parseInt(id));
            return o("id", id);
        });
        // The node label tables as stored; evaluationOf resolves their keys.
        on("app.customer.getEvaluateLabel", c -> o("label_list", obj("filters").get("evaluate_labels")));
        // Reads one evaluation by the id a dynamic was marked with.
        on("app.customer.viewScore", c -> {
            JsonObject e = get("evaluations", "evaluate_id", c.need("dynamic_markid"), "评价");
            return o("score_node", s(e, "avg_score"), "score_name", s(e, "nickname"), "score_label", labelNames(e), "score_desc", gradeWord(e),
                    "score_content", s(e, "content"), "score_img", e.get("images"));
        });
        // Checks the contract is the caller's before listing the dynamic nodes.
        on("app.customer.foundDynamic", c -> {
            contractOf(c, c.need("contract_id"));
            return o("node_list", obj("filters").get("dynamic_nodes"));
        });
        // An owner's post on a contract: dynamic_type 2 is what news() shows as posted by the
        // owner.
        on("app.customer.commitDynamic", c -> {
            JsonObject k = contractOf(c, c.need("contract_id"));
            String id = nextId("dynamic");
            // Picture text may list plain URLs or {url, ...} objects; both become plain URLs.
            JsonArray pics = pictures(c.p("pic_url"));
            // dynamic_markid 0 means not evaluated yet; the node name comes from nodeName and
            // falls back to the number.
            arr(k, "dynamics").add(o("dynamic_id", id, "dynamic_markid", 0, "dynamic_type", 2, "dynamic_node", c.need("node_id"),
                    "dynamic_name", nodeName(c.p("node_id")), "dynamic_label", c.p("label_id"), "dynamic_desc", c.p("comment_desc"), "dynamic_pic", pics,
                    "dynamic_large_pic", pics, "dynamic_time", now(), "comment_count", "0", "dynamic_operate", 0, "comments", new JsonArray()));
            return "发布成功";
        });
        // Adds the caller's comment to a dynamic of his own contract.
        on("app.customer.commitComment", c -> {
            JsonObject dyn = dynamic(contractOf(c, c.need("contract_id")), c.need("dynamic_id"));
            arr(dyn, "comments").add(o("owner_name", s(c.user(), "nickname"), "comment_time", now(), "comment_content", c.need("comment_desc")));
            // comment_count is kept as text next to the list and rewritten after each comment.
            dyn.addProperty("comment_count", String.valueOf(arr(dyn, "comments").size()));
            return "评论成功";
        });
        // Looks through the dynamics of every contract for the id; the first match's comments are
        // returned.
        on("app.customer.CommentDynamic", c -> {
            c.user();
            // Needs a login before the search.
            for (JsonElement k : arr("contracts")) {
                for (JsonElement dyn : arr(k.getAsJsonObject(), "dynamics")) {
                    if (s(dyn.getAsJsonObject(), "dynamic_id").equals(c.p("dynamic_id"))) {
                        return arr(dyn.getAsJsonObject(), "comments");
                    }
                }
            }
            throw new Fail("动态不存在");
        });
        // Only the caller's contracts are searched; the first matching dynamic takes
        // dynamic_status.
        on("app.customer.solicit", c -> {
            for (JsonElement k : arr("contracts")) {
                if (s(k.getAsJsonObject(), "userid").equals(s(c.user(), "userid"))) {
                    for (JsonElement dyn : arr(k.getAsJsonObject(), "dynamics")) {
                        if (s(dyn.getAsJsonObject(), "dynamic_id").equals(c.p("dynamic_id"))) {
                            // A missing dynamic_status sets 0.
                            dyn.getAsJsonObject().addProperty("dynamic_operate", c.i("dynamic_status", 0));
                            return "操作成功";
                        }
                    }
                }
            }
            throw new Fail("动态不存在");
        });
        // Only a user with a contract (stage 2) gets a monitor token, made from his ucode and
        // userid.
        on("app.customer.cGetMonitorToken", c -> {
            JsonObject u = c.user();
            if (stage(u) < 2) {
                throw new Fail("暂无可查看的监控");
            }
            return o("token_data", o("token", "T" + s(u, "ucode"), "userToken", s(u, "userid")));
        });
        // The contract's goods list, paged; contract names the contract id.
        on("app.customer.bssinfo", c -> {
            JsonObject k = contractOf(c, c.need("contract"));
            return o("chief", s(foreman(s(k, "chief_id")), "name"), "goodslist", page(arr(k, "goods"), c.i("p", 1), PAGE));
        });
        // old flow (DecorationInfoManager, ConstructionManager)
        on("app.customer.index", c -> {
            // Old project list: one row per contract of the user.
            JsonObject u = c.user();
            return o("userid", s(u, "userid"), "avatar", s(u, "picurl"), "tel", s(u, "tel"), "projects", list(arr("contracts"),
                    k -> s(k, "userid").equals(s(u, "userid")), k -> o("house_name", s(k, "house_name"), "house_addr", s(k, "address"),
                            "work_status", s(k, "stage_name"), "project_id", s(k, "contract_id"), "is_show", 1, "isWork", 1, "is_contract", 1)));
        });
        // One row per foreman of the contract's order with his measuring, quotation and design.
        on("app.customer.measurelist", c -> {
            // one row per foreman of the project's order: his measuring, his quotation (new while no contract holds it), the design and its files
            JsonObject k = contractOf(c, c.need("project_id"));
            // The contract's order; its chief_ids give the rows.
            JsonObject order = find("orders", "order_id", s(k, "order_id"));
            JsonArray l = new JsonArray();
            // Foreman ids of the order, in order.
            for (JsonElement id : arr(order, "chief_ids")) {
                JsonObject f = foreman(id.getAsString());
                // All quotations of this foreman, of any order; the first one is shown as his
                // offer.
                JsonArray quotes = list(arr("quotations"), q -> s(q, "chief_id").equals(id.getAsString()), q -> q);
                JsonObject q = quotes.size() == 0 ? null : quotes.get(0).getAsJsonObject();
                // designs is keyed by foreman id; a foreman without one gets an empty object, read
                // as "".
                JsonObject design = order.has("designs") && order.getAsJsonObject("designs").has(id.getAsString())
                        ? order.getAsJsonObject("designs").getAsJsonObject(id.getAsString()) : new JsonObject();
                // has_new_quotation is 1 while no contract names that quotation.
                l.add(o("title", s(k, "house_name"), "worker_name", s(f, "name"), "worker_tel", s(f, "mobile"), "worker_id", s(f, "chief_id"),
                        "worker_avatar", s(f, "pic_url"), "is_measured", has(arr(order, "measured"), id.getAsString()) ? 1 : 0,
                        "des_name", s(design, "des_name"), "des_tel", s(design, "des_tel"), "work_time", measuredAt(order, id.getAsString()),
                        "offertitle", q == null ? "暂无报价" : s(q, "quotation_name"), "imgtitle", design.has("title") ? s(design, "title") : "暂无图纸",
                        "has_new_quotation", q != null && find("contracts", "quota_id", s(q, "quotation_id")) == null ? 1 : 0,
                        "send_quotation_id", q == null ? "0" : s(q, "quotation_id"),
                        "offerlist", list(quotes, x -> true, x -> o("att_name", s(x, "quotation_name"), "att_url", c.base() + "web/quotation/" + s(x, "quotation_id") + ".html")),
                        "imglist", design.has("files") ? design.get("files") : new JsonArray()));
            }
            return l;
        });
        // Every dynamic of the user's contracts as an album row, contract by contract.
        on("app.customer.thumblist", c -> {
            JsonObject u = c.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("contracts")) {
                JsonObject k = e.getAsJsonObject();
                JsonObject f = foreman(s(k, "chief_id"));
                // The foreman is looked up before the ownership test, so rows of other users'
                // contracts are skipped after it.
                if (s(k, "userid").equals(s(u, "userid"))) {
                    for (JsonElement dyn : arr(k, "dynamics")) {
                        JsonObject x = dyn.getAsJsonObject();
                        // Splits the dynamic's time into day, month and time of day.
                        String[] when = dayMonthTime(s(x, "dynamic_time"));
                        JsonArray pics = new JsonArray();
                        for (JsonElement p : arr(x, "dynamic_pic")) {
                            pics.add(o("pic_url", p));
                        }
                        out.add(o("worker_name", s(f, "name"), "worker_userid", s(f, "chat_id"), "tel", s(f, "mobile"), "worker_avatar", s(f, "pic_url"),
                                "house_addr", s(k, "address"), "work_status", s(x, "dynamic_name"), "work_des", s(x, "dynamic_desc"),
                                "publish_time", when[2], "album_date_b", when[0], "album_date_s", when[1],
                                "pic_url", x.getAsJsonArray("dynamic_pic").size() > 0 ? x.getAsJsonArray("dynamic_pic").get(0).getAsString() : "",
                                "pic_list", pics, "pic_count", x.getAsJsonArray("dynamic_pic").size(), "voice_url", "", "voice_msg_time", ""));
                    }
                }
            }
            return out;
        });
    }

    /** thumblist's parts of a dynamic's "yyyy-MM-dd[ HH:mm]": the day (今天 for today), the month in Chinese numerals, the time of day. */
    static String[] dayMonthTime(String t) {
        // Chinese numerals one to ten, indexed from 0.
        String n = "一二三四五六七八九十";
        // Characters 5 and 6 are the month, so the text must be at least "yyyy-MM-dd" long.
        int m = Integer.parseInt(t.substring(5, 7));
        // "yyyy-03-15 09:30" gives {"15", "三月", "09:30"}; months 11 and 12 are "十" plus one or
        // two, month 10 is the tenth numeral; a time of today gives "今天" as the day, and a
        // date-only text gives "" as time.
        return new String[] {t.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) ? "今天" : String.valueOf(Integer.parseInt(t.substring(8, 10))),
                (m > 10 ? "十" + n.charAt(m - 11) : String.valueOf(n.charAt(m - 1))) + "月", t.length() > 11 ? t.substring(11) : ""};
    }

    /** The name of a dynamic node (dynamic_num) of foundDynamic's list. */
    String nodeName(String num) {
        // Matches dynamic_num in the stored node list.
        for (JsonElement n : arr(obj("filters"), "dynamic_nodes")) {
            if (s(n.getAsJsonObject(), "dynamic_num").equals(num)) {
                return s(n.getAsJsonObject(), "dynamic_name");
            }
        }
        // An unknown number is its own name.
        return num;
    }

    /**
     * Only dynamics of the given contract are searched.
     */
    JsonObject dynamic(JsonObject contract, String id) {
        for (JsonElement dyn : arr(contract, "dynamics")) {
            if (s(dyn.getAsJsonObject(), "dynamic_id").equals(id)) {
                return dyn.getAsJsonObject();
            }
        }
        throw new Fail("动态不存在");
    }

    // ---------------------------------------------------------------- contracts, quotations, pay

    JsonObject contractOf(Call c, String id) {
        // Another user's contract is reported exactly as a missing one.
        JsonObject k = get("contracts", "contract_id", id, "合同");
        if (!s(k, "userid").equals(s(c.user(), "userid"))) {
            throw new Fail("合同不存在");
        }
        return k;
    }

    /** The user's contract by contract_id, else by address_id, else the latest; null when none. */
    JsonObject contractFor(Call c) {
        // Both filters are optional; the last contract that passes is returned, and since
        // contracts are appended that is the latest.
        JsonObject u = c.user(), found = null;
        for (JsonElement e : arr("contracts")) {
            JsonObject k = e.getAsJsonObject();
            // With neither contract_id nor address_id sent, every contract of the user passes.
            if (s(k, "userid").equals(s(u, "userid")) && is(s(k, "contract_id"), c.p("contract_id")) && is(s(k, "address_id"), c.p("address_id"))) {
                found = k;
            }
        }
        return found;
    }

    /**
     * Signing, first payment and completion; signing is always lit, the others when paid or
     * completed is "1".
     */
    static JsonArray lines(JsonObject k) {
        JsonArray l = new JsonArray();
        l.add(o("lit", 1, "name", "签约", "time", s(k, "sign_time"), "desc", s(k, "signed").equals("1") ? "已签约" : "待签约"));
        l.add(o("lit", s(k, "paid").equals("1") ? 1 : 0, "name", "首付款", "time", s(k, "pay_time"), "desc", s(k, "paid").equals("1") ? "已支付" : "未支付"));
        l.add(o("lit", s(k, "completed").equals("1") ? 1 : 0, "name", "竣工", "time", s(k, "end_date"), "desc", ""));
        return l;
    }

    /**
     * The contract node or, with completion, the completion node of one contract: foreman, order,
     * payment state, fees and the contract's dynamics.
     */
    JsonObject node(Call c, JsonObject k, boolean completion) {
        JsonObject f = foreman(s(k, "chief_id"));
        JsonObject order = find("orders", "order_id", s(k, "order_id"));
        // dynamic_num narrows the dynamics to one node; "" keeps all.
        JsonArray dyns = list(arr(k, "dynamics"), x -> is(s(x, "dynamic_node"), c.p("dynamic_num")), AppRoutes::flat);
        // contract_node is 3 once paid, 2 once signed, else 1; the pending payment is 0 once paid,
        // else the contract amount; address_list holds only this order's address, found by
        // identity.
        return o("contract_id", s(k, "contract_id"), "contract_sn", s(k, "contract_sn"), "order_id", s(k, "order_id"), "measure_id", s(k, "order_id"),
                "chief_id", s(f, "chief_id"), "chief_name", s(f, "name"), "chief_mobile", s(f, "mobile"), "pic_url", s(f, "pic_url"),
                "owner_id", s(k, "userid"), "owner_tel", s(c.user(), "tel"), "house_num", houseNum(order, s(k, "chief_id")), "quota_id", s(k, "quota_id"),
                "gauge_status", order != null && has(arr(order, "measured"), s(k, "chief_id")) ? 1 : 0,
                "quota_type", 1, "now_schedule", completion ? 4 : 3, "contract_node", s(k, "paid").equals("1") ? 3 : s(k, "signed").equals("1") ? 2 : 1,
                "contract_desc", s(k, "signed").equals("1") ? "合同已签署" : "合同待签署", "contract_line", lines(k),
                "contract_pending_payment", s(k, "paid").equals("1") ? "0" : s(k, "amount"), "contract_pay_desc", s(k, "paid").equals("1") ? "已支付" : "未支付",
                "contract_work_money", money(k), "room_service", fee(k, "room_service"), "jianli_fee", fee(k, "jianli_fee"),
                "first_payment", o("name", "首付款", "value", firstPayment(k)), "service_fee", k.has("chosen_service") ? k.get("chosen_service") : k.get("service_fee"),
                "address_list", order == null ? new JsonArray() : list(arr("orders"), x -> x == order, x -> x.get("address")),
                "contract_detail_link", c.base() + "web/contract/" + s(k, "contract_id"), "share_url", c.base() + "web/case/" + s(k, "contract_id"),
                "dynamic_filter", list(arr(obj("filters"), "dynamic_filter"), n -> true, n -> o("dynamic_name", s(n, "dynamic_name"),
                        "dynamic_num", s(n, "dynamic_num"), "dynamic_label", new JsonArray())),
                "dynamic_list", page(dyns, c.i("p", 1), PAGE), "pay_link_params", o("contract_id", s(k, "contract_id"), "amount", firstPayment(k)),
                "empty_data_status", 1, "empty_data_desc", "");
    }

    /** ConstructionManagement shape for one contract of the home page. */
    JsonObject management(JsonObject k) {
        // The home page's card per contract: latest news, the foreman and the four construction
        // stages.
        JsonObject f = foreman(s(k, "chief_id"));
        return o("news", news(k),
                "chief", o("order_id", s(k, "order_id"), "contract_id", s(k, "contract_id"), "pic_url", s(f, "pic_url"), "chief_id", s(f, "chief_id"),
                        "chief_name", s(f, "name"), "address", s(k, "address"), "address_id", s(k, "address_id"), "type", 1,
                        "contract_amount", s(k, "amount"), "start_up_time", s(k, "start_date"), "chief_mobile", s(f, "mobile"), "chat_id", s(f, "chat_id")),
                "manage", list(arr("construction_nodes"), n -> true, n -> stageOf(k, n)));
    }

    /** A contract's latest news: its latest dynamic (who posted it, its node and pictures), else the contract's stage. */
    JsonObject news(JsonObject k) {
        // Dynamics are appended, so the last one is the latest.
        JsonArray dyns = arr(k, "dynamics");
        // No dynamics: an empty object, so the date and stage fall back to the contract's own.
        JsonObject x = dyns.size() == 0 ? new JsonObject() : dyns.get(dyns.size() - 1).getAsJsonObject();
        JsonArray pics = new JsonArray();
        for (JsonElement p : arr(x, "dynamic_pic")) {
            pics.add(o("id", s(x, "dynamic_id"), "pic_url", p));
        }
        // Owner posts have dynamic_type 2; everything else is credited to the foreman.
        boolean owner = s(x, "dynamic_type").equals("2");
        return o("contract_id", s(k, "contract_id"), "date", x.has("dynamic_time") ? s(x, "dynamic_time") : s(k, "start_date"), "stage", s(k, "stage"),
                "stage_name", x.has("dynamic_name") ? s(x, "dynamic_name") : s(k, "stage_name"), "author_type", owner ? "2" : "1",
                "author_type_name", owner ? "业主" : "工长", "project_list", pics);
    }

    /** One of the four construction stages the home page shows, with the contract's latest dynamic of that node. */
    JsonObject stageOf(JsonObject k, JsonObject n) {
        // The last dynamic of the node wins; a node with none keeps the seed title and subtitle
        // and status 1.
        JsonObject x = new JsonObject();
        for (JsonElement dyn : arr(k, "dynamics")) {
            if (s(dyn.getAsJsonObject(), "dynamic_node").equals(s(n, "node"))) {
                x = dyn.getAsJsonObject();
            }
        }
        return o("dynamic_id", (int) d(x, "dynamic_id"), "dynamic_node", s(n, "node"), "dynamic_name", s(n, "title"),
                "status", x.has("dynamic_operate") ? (int) d(x, "dynamic_operate") : 1, "title", s(n, "title"),
                "subtitle", x.has("dynamic_desc") ? s(x, "dynamic_desc") : s(n, "subtitle"), "node", s(n, "node"));
    }

    /** The contract's work money, its stages as content. */
    JsonObject money(JsonObject k) {
        // stages is sent as the contract stores it.
        return o("name", "工程款", "value", s(k, "amount"), "content", k.get("stages"));
    }

    /** A fee of the contract (room_service, jianli_fee) as the sign and pay screens read it; 0 when it has none. */
    static JsonElement fee(JsonObject k, String key) {
        // A contract without the fee gets {"value":"0"}, so firstPayment can always read a value.
        return k.has(key) ? k.get(key) : o("value", "0");
    }

    /** The first payment as the app sums it: the whole work money, the fees and the services ticked (as chosen at signing, else as offered). */
    static String firstPayment(JsonObject k) {
        // Work money, both fees and the ticked services, e.g. amount 10000, room_service 500,
        // jianli_fee 0 and ticked services 200 and 300 give "11000".
        return amount(d(k, "amount") + d(fee(k, "room_service").getAsJsonObject(), "value") + d(fee(k, "jianli_fee").getAsJsonObject(), "value")
                + sum(k.has("chosen_service") ? k.getAsJsonArray("chosen_service") : arr(k, "service_fee"), true));
    }

    /** The values of these services, only the ticked ones if asked. */
    static double sum(JsonArray services, boolean tickedOnly) {
        // With tickedOnly, only entries whose checked is "1" count.
        double sum = 0;
        for (JsonElement e : services) {
            if (!tickedOnly || s(e.getAsJsonObject(), "checked").equals("1")) {
                sum += d(e.getAsJsonObject(), "value");
            }
        }
        return sum;
    }

    /** An amount as the app writes it: whole without decimals, else with two. */
    static String amount(double v) {
        // Whole numbers have no decimals, e.g. 12.0 gives "12", others two, e.g. 12.5 gives
        // "12.50".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /**
     * Registers the contract, signing, payment-link and quotation actions.
     */
    private void contracts() {
        // Until signed, the construction node is empty and reports the user's stage.
        on("app.customer.DecorationContract", c -> {
            JsonObject k = contractFor(c);
            // an unsigned contract is still the measuring node's copy to sign: the construction node has none yet
            return k == null || !s(k, "signed").equals("1") ? o("empty_data_status", 0, "empty_data_desc", "暂无合同", "now_schedule", stage(c.user())) : node(c, k, false);
        });
        // The completion node appears only when the contract's completed is "1".
        on("app.customer.DecorationCompletion", c -> {
            JsonObject k = contractFor(c);
            return k == null || !s(k, "completed").equals("1") ? o("empty_data_status", 0, "empty_data_desc", "暂未竣工", "now_schedule", stage(c.user()))
                    : node(c, k, true);
        });
        // A fixed table of six rows for the old contract screen.
        Action items = c -> {
            // contract_id wins; project_id is read only when it is absent.
            JsonObject k = contractOf(c, c.p("contract_id").isEmpty() ? c.need("project_id") : c.p("contract_id"));
            JsonObject f = foreman(s(k, "chief_id"));
            JsonArray l = new JsonArray();
            String[][] rows = {{"合同编号", s(k, "contract_sn")}, {"工长", s(f, "name")}, {"地址", s(k, "address")},
                    {"合同金额", s(k, "amount")}, {"开工日期", s(k, "start_date")}, {"竣工日期", s(k, "end_date")}};
            for (String[] row : rows) {
                l.add(o("name", row[0], "value", row[1]));
            }
            return l;
        };
        on("app.customer.contractDetail", items);
        on("app.customer.contract", items);
        // Full contract detail with its order, the foreman's order state, money stages and
        // payments; contract_pay_sum is 0 until paid.
        on("app.customer.contractDetailV2", c -> {
            JsonObject k = contractOf(c, c.need("contract_id"));
            JsonObject order = find("orders", "order_id", s(k, "order_id"));
            return o("contract_id", s(k, "contract_id"), "contract_sn", s(k, "contract_sn"), "order_id", s(k, "order_id"),
                    "order_sn", s(order, "order_num"), "order_num", s(order, "order_num"), "order_time", s(order, "order_time"),
                    "chief_list", order == null ? null : orderChief(order, foreman(s(k, "chief_id"))),
                    "contract_desc", s(k, "signed").equals("1") ? "合同已签署" : "合同待签署", "chief_desc_status", s(k, "stage_name"),
                    "contract_work_money", money(k), "service_fee", k.get("service_fee"), "contract_money_stage", k.get("stages"),
                    "contract_payment_status", s(k, "paid").equals("1"), "contract_completion_status", s(k, "completed").equals("1"),
                    "reach_list", lines(k), "contract_line", lines(k), "contract_pay_sum", s(k, "paid").equals("1") ? firstPayment(k) : "0",
                    "contract_pay_history", arr(k, "payments"), "contract_detail_link", c.base() + "web/contract/" + s(k, "contract_id"),
                    "pay_link_params", o("contract_id", s(k, "contract_id"), "amount", firstPayment(k)), "cancellations", "");
        });
        // The sign screen; __version is the contract's version, or 1 without one, and
        // doConfirmSigning checks it back.
        on("app.customer.ownersigncontract", c -> {
            JsonObject k = contractOf(c, c.need("contract_id"));
            JsonObject u = c.user();
            JsonObject order = find("orders", "order_id", s(k, "order_id"));
            return o("contract_id", s(k, "contract_id"), "contract_details_url", c.base() + "web/contract/" + s(k, "contract_id"),
                    "owner_info", o("identityid", s(u, "identityid"), "avatar", s(u, "picurl"), "owner_name", s(u, "nickname"), "owner_mobile", s(u, "tel")),
                    "engineering_info", o("address", s(k, "address"), "building_area", s(k, "area"), "decoration_style", s(k, "style"),
                            "time_limit", s(k, "start_date") + "至" + s(k, "end_date")),
                    "chief_info", order == null ? null : orderChief(order, foreman(s(k, "chief_id"))),
                    "first_payment", o("name", "首付款", "value", firstPayment(k)), "service_fee", k.get("service_fee"),
                    "contract_money_stage", k.get("stages"), "contract_work_money", money(k), "__version", k.has("version") ? k.get("version").getAsInt() : 1,
                    "room_service", fee(k, "room_service"), "jianli_fee", fee(k, "jianli_fee"));
        });
        // Signs the contract and answers the first payment to pay.
        on("app.customer.doConfirmSigning", c -> {
            JsonObject k = contractOf(c, c.need("contract_id"));
            // Checked only when the contract has a version: a missing __version reads -1 and never
            // matches.
            if (k.has("version") && c.i("__version", -1) != k.get("version").getAsInt()) {
                throw new Fail("合同已更新，请重新确认");
            }
            k.addProperty("signed", "1");
            k.addProperty("sign_time", now());
            // The ticked services are stored as sent and from then on take the place of
            // service_fee in firstPayment and node().
            if (!c.p("optional_service").isEmpty()) {
                k.add("chosen_service", JsonParser.parseString(c.p("optional_service")));
            }
            // the first payment with the services ticked as sent
            return o("pay_link_params", o("contract_id", s(k, "contract_id"), "amount", firstPayment(k)));
        });
        // Saves an unpaid pay order and links to its H5 page; nothing in this class sets it paid.
        on("app.customer.cGetPayLink", c -> {
            JsonObject u = c.user();
            // The link parameters must be a JSON object, else "parameter error".
            JsonObject params = JsonParser.parseString(c.need("pay_link_params")).getAsJsonObject();
            // the contract detail sends what it pays (the stage's contract_fund, the services ticked); else the link's amount
            String amount = params.has("contract_fund") || params.has("service_fee")
                    ? amount(d(params, "contract_fund") + sum(params.has("service_fee") ? params.getAsJsonArray("service_fee") : new JsonArray(), false)) : s(params, "amount");
            // Pay ids have their own counter.
            String id = nextId("pay");
            arr("pay_orders").add(o("pay_id", id, "userid", s(u, "userid"), "params", params, "amount", amount, "paid", "0", "time", now()));
            return o("pay_link", c.base() + "web/pay?pay_id=" + id);
        });
        // Returns a quotation with totals: as-is for quotation_send_id, else in the old/new
        // comparison shape.
        on("app.customer.checkquotation", c -> {
            c.user();
            // quotation_send_id wins over quota_id.
            JsonObject q = totalled(get("quotations", "quotation_id", c.p("quotation_send_id").isEmpty() ? c.p("quota_id") : c.p("quotation_send_id"), "报价"));
            // A sent quotation id gets the quotation itself.
            if (!c.p("quotation_send_id").isEmpty()) {
                return q;
            }
            JsonObject f = foreman(s(q, "chief_id"));
            return o("old_data", q, "new_data", o("chief_id", s(f, "chief_id"), "name", s(f, "name"), "price", s(q, "quote"), "pic_url", new JsonArray()),
                    "afw_data", o("chief_name", s(f, "name"), "chief_avatar", s(f, "pic_url"), "share_url", c.base() + "web/quotation/" + s(q, "quotation_id")));
        });
    }

    /** A copy of the quotation with its totals from its items: each room's room_quote, and quote over the rooms. */
    static JsonObject totalled(JsonObject q) {
        // Works on a copy, so the stored quotation keeps its own fields.
        JsonObject t = q.deepCopy();
        long quote = 0;
        for (JsonElement r : arr(t, "quotation_house_list")) {
            double room = 0;
            for (JsonElement i : arr(r.getAsJsonObject(), "room_item_list")) {
                room += d(i.getAsJsonObject(), "item_num") * d(i.getAsJsonObject(), "item_price");
            }
            // Each room is rounded before adding, e.g. 2 x 150.4 = 300.8 gives 301 and a room of
            // 99.5 gives 100, quote 401, while quotationPage shows the unrounded 400.30.
            r.getAsJsonObject().addProperty("room_quote", Math.round(room));
            quote += Math.round(room);
        }
        t.addProperty("quote", quote);
        return t;
    }

    // ---------------------------------------------------------------- messages, consulting records, complaints, chat list

    /** The notices the user sees, newest first (the app takes the first as the newest). */
    JsonArray sysMessages(JsonObject u) {
        // Newest first by add_timestamp.
        Comparator<JsonObject> newest = (a, b) -> Double.compare(d(b, "add_timestamp"), d(a, "add_timestamp"));
        // Guests see only notices sent to everyone, without read state.
        if (u == null) {
            return sorted(list(arr("messages"), m -> s(m, "to").equals("all"), AppRoutes::flat), newest);
        }
        // A user sees notices to everyone and to him, minus those he deleted.
        JsonArray read = arr(u, "read_msgs"), deleted = arr(u, "deleted_msgs");
        return sorted(list(arr("messages"), m -> (s(m, "to").equals("all") || s(m, "to").equals(s(u, "userid"))) && !has(deleted, s(m, "id")),
                m -> with(m, "read_timestamp", has(read, s(m, "id")) ? (long) d(m, "add_timestamp") : 0)), newest);
    }

    /**
     * Registers notices, complaints, consultation records and chat lists.
     */
    private void messages() {
        // Notices older than up_time, always the first page of that remainder, 20 by default.
        on("app.customer.sysMsgList", c -> {
            // up_time: the add_time of the last notice the app holds; the page goes on with older ones
            String upTime = c.p("up_time");
            // add_time is compared as text, which orders correctly only when both use the same
            // fixed-width format.
            return o("msg_list", page(list(sysMessages(c.userOrNull()), m -> upTime.isEmpty() || s(m, "add_time").compareTo(upTime) < 0, m -> m), 1,
                    c.i("page_size", 20)));
        });
        // The notice must exist; marking twice keeps one entry.
        on("app.customer.sysMsgIsRead", c -> {
            get("messages", "id", c.need("id"), "消息");
            toggle(arr(c.user(), "read_msgs"), c.p("id"), true);
            return "已读";
        });
        // A deleted notice disappears from this user's lists only.
        on("app.customer.delSysMsg", c -> {
            get("messages", "id", c.need("id"), "消息");
            toggle(arr(c.user(), "deleted_msgs"), c.p("id"), true);
            return "已删除";
        });
        // Unread notices: read_timestamp 0 reads "0".
        on("app.customer.notify", c -> list(sysMessages(c.user()), m -> s(m, "read_timestamp").equals("0"), m -> m));
        // The newest notice, or an empty object.
        on("app.customer.broadcast", c -> {
            JsonArray l = sysMessages(c.user());
            return l.size() == 0 ? new JsonObject() : l.get(0);
        });
        // One chat row per foreman per order; a foreman in two orders appears twice.
        on("app.customer.workerlist", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : orders(c.user())) {
                for (JsonElement f : e.getAsJsonObject().getAsJsonArray("chief_list")) {
                    JsonObject chief = f.getAsJsonObject();
                    out.add(o("userid", s(chief, "chat_id"), "chief_id", s(chief, "chief_id"), "name", s(chief, "name"), "avatar", s(chief, "pic_url"),
                            "pic_url", s(chief, "pic_url"), "tel", s(chief, "chief_mobile")));
                }
            }
            return out;
        });
        // Complaint and service forms share this; kind records which method sent it.
        Action feedback = c -> {
            // data must be non-empty.
            arr("complaints").add(o("userid", s(c.user(), "userid"), "kind", c.r.param("method"), "data", c.need("data"), "time", now()));
            return "提交成功";
        };
        on("app.customer.services", feedback);
        on("app.customer.complain", feedback);
        // A consultation on a contract of the caller; each picture is kept as both its large and
        // normal URL.
        on("app.customer.referCommit", c -> {
            JsonObject k = contractOf(c, c.need("contract_id"));
            JsonArray imgs = new JsonArray();
            for (JsonElement p : pictures(c.p("img_list"))) {
                imgs.add(o("large", p, "normal", p));
            }
            arr("refers").add(o("id", nextId("refer"), "contract_id", s(k, "contract_id"), "userid", s(c.user(), "userid"), "content", c.need("content"),
                    "img_list", imgs, "add_time", now(), "add_timestamp", String.valueOf(System.currentTimeMillis() / 1000), "comment_list", new JsonArray()));
            return "提交成功";
        });
        // Consultations of one contract, newest first, one page, older than last_time when it is
        // above 0.
        on("app.customer.referRecord", c -> {
            contractOf(c, c.need("contract_id"));
            // last_time is parsed as an int by c.i.
            long last = c.i("last_time", 0);
            // Each row carries its reply count as text.
            JsonArray l = list(arr("refers"), x -> s(x, "contract_id").equals(c.p("contract_id")) && (last <= 0 || d(x, "add_timestamp") < last),
                    x -> with(x, "comment_num", String.valueOf(arr(x, "comment_list").size())));
            return page(sorted(l, (a, b) -> Double.compare(d(b, "add_timestamp"), d(a, "add_timestamp"))), 1, c.i("page_size", PAGE));
        });
        // The caller must own the contract of the consultation; identity 1 marks an owner's reply.
        on("app.customer.referReply", c -> {
            JsonObject x = get("refers", "id", c.need("id"), "咨询");
            contractOf(c, s(x, "contract_id"));
            arr(x, "comment_list").add(o("name", s(c.user(), "nickname"), "identity", 1, "content", c.need("content"), "add_time", now(),
                    "add_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            return "回复成功";
        });
        // Keeps, per ucode, the latest read time per chat peer, and answers all of them.
        Action readtime = c -> {
            JsonObject reads = obj("read_times");
            // need makes sure ucode is set before it becomes a key.
            JsonObject mine = reads.has(c.need("ucode")) ? reads.getAsJsonObject(c.p("ucode")) : new JsonObject();
            reads.add(c.p("ucode"), mine);
            // time_info is "peer,time|peer,time"; pieces without exactly one comma are skipped.
            for (String pair : c.p("time_info").split("\\|")) {
                String[] kv = pair.split(",");
                // Only a newer time replaces the stored one: stored a=120 and sent "a,100|b,50"
                // keep a=120 and add b=50.
                if (kv.length == 2 && d(mine, kv[0]) < Double.parseDouble(kv[1])) {
                    mine.addProperty(kv[0], Long.parseLong(kv[1]));
                }
            }
            // The system channel's read time is stored under "SYS" when above 0.
            if (c.i("sys_read", 0) > 0) {
                mine.addProperty("SYS", c.i("sys_read", 0));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
                out.add(o("userid", e.getKey(), "last_read_time", e.getValue()));
            }
            return out;
        };
        on("app.customer.readtime", readtime);
        on("app.worker.readtime", readtime);
    }

    // ---------------------------------------------------------------- questions and answers (customer.ask.*)

    JsonObject question(Call c, JsonObject q) {
        // Adds answer count, views, the favourite flag (logged-in callers only) and the first
        // answer's text and author.
        return flat(q, "content_answer_num", arr(q, "answers").size(), "views", (int) d(q, "views"),
                "is_collect", c.userOrNull() != null && has(favourites(c, "question"), s(q, "question_id")) ? 1 : 0,
                "content_answer_one", arr(q, "answers").size() == 0 ? "" : s(arr(q, "answers").get(0).getAsJsonObject(), "description"),
                "content_answer_user", arr(q, "answers").size() == 0 ? "" : s(arr(q, "answers").get(0).getAsJsonObject(), "nickname"),
                "label", q.get("label"), "pic_url", QaRoutes.urls(QaRoutes.pictures(q.get("pic_url"))));
    }

    /**
     * Registers the Q&A actions; their lists page by QA_PAGE.
     */
    private void questions() {
        // Categories as stored.
        on("customer.ask.questioncategory", c -> obj("filters").get("qa_categories"));
        // type 1 lists questions, 2 topics, 3 questions by label, 4 searches both.
        on("customer.ask.questionlist", c -> {
            // Any type other than 2 and 4 filters like type 1.
            int type = c.i("type", 1);
            String search = c.p("search"), label = c.p("label_type");
            int category = c.i("category_id", 0);
            // a search (type 4) finds questions and topics alike
            JsonArray l = list(arr("questions"), q -> (type == 4 || (type == 2 ? s(q, "type").equals("2") : s(q, "type").equals("1")))
                    && (category <= 0 || (int) d(q, "category_id") == category) && (type != 4 || (s(q, "title") + s(q, "description")).contains(search))
                    && (type != 3 || label.isEmpty() || q.get("label").toString().contains("\"tag_id\":" + label)), q -> question(c, q));
            // sort "2" orders by answer count; any other sort by question id, newest first.
            if (c.p("sort").equals("2")) {
                l = sorted(l, (a, b) -> Double.compare(d(b, "content_answer_num"), d(a, "content_answer_num")));
            } else {
                l = sorted(l, (a, b) -> Double.compare(d(b, "question_id"), d(a, "question_id")));
            }
            // The first category is sent as the default, null without categories.
            JsonArray categories = arr(obj("filters"), "qa_categories");
            return o("data_type", type, "categories", categories, "categories_default", categories.size() == 0 ? null : categories.get(0),
                    "sort", obj("filters").get("qa_sort"), "list", page(l, c.i("p", 1), QA_PAGE));
        });
        // A new question: the description is both title and description, and pictures are kept as
        // sent.
        on("customer.ask.questionadd", c -> {
            JsonObject u = c.user();
            // The id is parsed to an int for the answer; counter values are digits only.
            String id = nextId("question");
            // the pictures as sent, with their width and height
            JsonElement pics = JsonParser.parseString(c.p("pic_url").isEmpty() ? "[]" : c.p("pic_url"));
            // description must be non-empty; a question always starts as type 1 with no answers.
            arr("questions").add(o("question_id", id, "type", 1, "category_id", c.i("categories_id", 0), "title", c.need("description"),
                    "description", c.p("description"), "pic_url", pics, "userid", s(u, "userid"), "logo", s(u, "picurl"), "create_time", now(),
                    "views", 0, "supports", 0, "answers", new JsonArray(), "label", new JsonArray()));
            return o("question_id", Integer.parseInt(id));
        });
        // Adds the caller's answer; pic_url is stored as the raw text sent.
        on("customer.ask.questionanswer", c -> {
            JsonObject u = c.user();
            JsonObject q = get("questions", "question_id", c.need("question_id"), "问题");
            arr(q, "answers").add(o("answer_id", nextId("answer"), "userid", s(u, "userid"), "nickname", s(u, "nickname"), "avatar", s(u, "picurl"),
                    "description", c.need("description"), "pic_url", c.p("pic_url"), "create_time", now(), "supports", 0));
            return "回答成功";
        });
        // mode "1" favourites the question, any other mode removes it.
        on("customer.ask.questioncollection", c -> {
            c.user();
            get("questions", "question_id", c.need("source_id"), "问题");
            // The id was checked to exist just before.
            toggle(favourites(c, "question"), c.p("source_id"), c.p("mode").equals("1"));
            return c.p("mode").equals("1") ? "收藏成功" : "已取消收藏";
        });
        // The caller's favourite questions in favourite order, paged.
        on("customer.ask.questioncollectionlist", c -> {
            c.user();
            return page(list(objs("questions", "question_id", favourites(c, "question")), q -> true, q -> question(c, q)), c.i("p", 1), QA_PAGE);
        });
        // type 1 lists questions the caller asked, any other type those he answered.
        on("customer.ask.myquestionanswer", c -> {
            // Needs a login.
            String uid = s(c.user(), "userid");
            return page(list(arr("questions"), q -> c.i("type", 1) == 1 ? s(q, "userid").equals(uid) : q.get("answers").toString().contains("\"userid\":\"" + uid + "\""),
                    q -> c.i("type", 1) == 1 ? question(c, q) : mine(question(c, q), q, uid)), c.i("p", 1), QA_PAGE);
        });
    }

    /** A row of 我的回答 shows the caller's own (first) answer to the question, not the question's first. */
    JsonObject mine(JsonObject row, JsonObject q, String uid) {
        // Safe to take the first match because the list filter only keeps questions whose answers
        // contain this userid.
        JsonObject a = list(arr(q, "answers"), x -> s(x, "userid").equals(uid), x -> x).get(0).getAsJsonObject();
        return with(row, "content_answer_one", s(a, "description"), "content_answer_user", s(a, "nickname"));
    }

    // ---------------------------------------------------------------- uploads and pages

    String store(Call c, String field) {
        // The part must be named as asked; none gives a choose-a-file message.
        byte[] data = c.r.files.get(field);
        if (data == null) {
            throw new Fail("请选择文件");
        }
        // Upload ids have their own counter and name the file in the returned URL.
        String id = nextId("upload");
        files.put(id, data);
        return c.base() + "upload/" + id;
    }

    /**
     * Registers the upload actions; all store the "data" part.
     */
    private void uploads() {
        on("app.upload.uploadpic", c -> store(c, "data"));
        // Also answers the picture's size; mime is always image/jpeg.
        on("app.upload.pic", c -> {
            String url = store(c, "data");
            int w = 0, h = 0;
            try {
                // ImageIO.read gives null for bytes it cannot read as an image, which yields size
                // 0.
                BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(c.r.files.get("data")));
                w = img == null ? 0 : img.getWidth();
                h = img == null ? 0 : img.getHeight();
            } catch (IOException e) {
                // not an image: no size
            }
            return o("url", url, "width", String.valueOf(w), "height", String.valueOf(h), "mime", "image/jpeg");
        });
        // Media uploads answer only the URL.
        Action media = c -> store(c, "data");
        on("app.upload.project", media);
        on("app.upload.im", media);
    }

    /**
     * Serves uploads by the id after "/upload/"; unknown ids answer 404.
     */
    void file(StandInServer.Request r) throws IOException {
        // The id text is whatever follows the prefix.
        byte[] data = files.get(r.path.substring("/upload/".length()));
        if (data == null) {
            r.reply(404, "text/plain", "no such file");
        } else {
            r.reply(200, "application/octet-stream", data);
        }
    }

    /** The pay page's links in the fields PayWebActivityV2 reads: Alipay (way 9) and WeChat (way 10); nothing is signed here. */
    String payLinks(JsonObject pay) {
        // Both links carry the pay id; the Alipay one adds the amount and the WeChat one a random
        // nonce and the current time in seconds.
        String go = "<a href=\"/web/sdkPay?type=sdk&pay_id=" + s(pay, "pay_id");
        return go + "&way=9&_input_charset=utf-8&out_trade_no=" + s(pay, "pay_id") + "&total_fee=" + s(pay, "amount") + "\">支付宝支付</a>"
                + go + "&way=10&appid=wxstandin&partnerid=standin&prepayid=" + s(pay, "pay_id") + "&noncestr=" + Integer.toHexString(random.nextInt())
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign%3DWXPay&sign=none\">微信支付</a>";
    }

    /** H5 pages: a plain page per path, from state (pay orders answer unpaid). */
    void page(StandInServer.Request r) throws IOException {
        // The page path after "/web/" chooses the page.
        String path = r.path.substring("/web/".length());
        String title, body;
        // State is read under the lock; the HTML is written after it.
        synchronized (st) {
            // Pay pages show the amount and paid state of the pay order named by pay_id.
            if (path.startsWith("pay")) {
                JsonObject pay = find("pay_orders", "pay_id", r.param("pay_id", ""));
                title = "支付";
                body = pay == null ? "<p>支付单不存在</p>" : "<p>金额: " + s(pay, "amount") + "</p><p>状态: " + (s(pay, "paid").equals("1") ? "已支付" : "未支付")
                        + "</p>" + payLinks(pay);
            } else if (path.startsWith("SDKNotify/") || path.startsWith("RushPay/")) {
                title = "支付结果";
                body = "<p>" + (path.contains("success") ? "支付成功" : "未支付") + "</p>";
            } else if (path.startsWith("chief/")) {
                // The id is the text after "chief/"; an unknown foreman gives a not-exists title
                // and an empty paragraph.
                JsonObject f = find("foremen", "chief_id", path.substring(6));
                title = f == null ? "工长不存在" : s(f, "name");
                body = "<p>" + s(f, "description") + "</p>";
            } else if (path.startsWith("case/")) {
                JsonObject k = find("cases", "case_id", path.substring(5));
                title = k == null ? "案例不存在" : s(k, "title");
                body = "<p>" + s(k, "description") + "</p>";
            } else if (path.startsWith("contract/")) {
                JsonObject k = find("contracts", "contract_id", path.substring(9));
                title = "合同 " + s(k, "contract_sn");
                body = k == null ? "<p>合同不存在</p>" : "<p>" + s(k, "address") + " " + s(k, "amount") + "元</p>";
            } else if (path.startsWith("quotation/")) {
                // ".html" is dropped, so "quotation/1001.html" and "quotation/1001" name the same
                // quotation.
                JsonObject q = find("quotations", "quotation_id", path.substring(10).replace(".html", ""));
                title = q == null ? "报价不存在" : s(q, "quotation_name");
                body = q == null ? "" : quotationPage(q);
            } else {
                // Any other path is looked up in the seed pages; an unknown path is its own title
                // with an empty body.
                JsonObject pages = obj("pages");
                title = pages.has(path) ? s(pages.getAsJsonObject(path), "title") : path;
                body = pages.has(path) ? s(pages.getAsJsonObject(path), "body") : "";
            }
        }
        // Title and body are placed as they are into one HTML page.
        r.reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }

    /** The quotation's owner, total, and each room with its items; the totals are summed from the items (amount x unit price). */
    static String quotationPage(JsonObject q) {
        // One table per room; the totals are added here from item amount times unit price.
        StringBuilder rooms = new StringBuilder();
        double total = 0;
        for (JsonElement r : arr(q, "quotation_house_list")) {
            JsonObject room = r.getAsJsonObject();
            StringBuilder items = new StringBuilder();
            double sum = 0;
            for (JsonElement e : arr(room, "room_item_list")) {
                JsonObject i = e.getAsJsonObject();
                // Room sums are not rounded here, unlike totalled().
                sum += d(i, "item_num") * d(i, "item_price");
                items.append("<tr><td>").append(s(i, "item_name")).append("</td><td>").append(s(i, "item_goods_name")).append("</td><td>")
                        .append(s(i, "item_num")).append(s(i, "item_unit")).append("</td><td>").append(s(i, "item_price")).append("元</td><td>")
                        .append(String.format("%.2f", d(i, "item_num") * d(i, "item_price"))).append("元</td></tr>");
            }
            total += sum;
            rooms.append("<h2>").append(s(room, "room_name")).append(" ").append(String.format("%.2f", sum)).append("元</h2><table>")
                    .append("<tr><th>项目</th><th>品牌</th><th>数量</th><th>单价</th><th>小计</th></tr>").append(items).append("</table>");
        }
        // The grand total is shown with two decimals.
        return "<p>业主: " + s(q, "owner_name") + "</p><p>总价: " + String.format("%.2f", total) + "元</p>" + rooms;
    }
}
