/*
 * Part of the stand-in server (see StandInServer): the site-camera module's worker API and the camera
 * cloud's open API, which can't be had here. Under "/lorreno/": the worker actions (Constant's paths,
 * Authorization header = the user's id, answered in {"apistatus":1|0,"result":...}), the open API
 * "/lorreno/openapi/<method>" (JSON {"params":{...,"token"}}, token = "T" + the user's ucode, answered
 * in {"result":{"code","msg","data"}}), the device's side of the SDK's smart-config
 * ("/lorreno/openapi/smartConfig"), placeholder pictures under "/lorreno/pic/" and the device-adding H5 pages
 * ("/lorreno/factory_first.html" and the others Constant.H5 names). Every other answer is
 * computed from state["lorreno"]: devices, the Wi-Fi networks around them, SIM cards, watch
 * authorizations, the foreman's cooperative owners, config and ads.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

final class LorrenoRoutes {
    private static final String PREFIX = "/lorreno";

    /** A refused action: its code and message. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final JsonObject app;
    private final JsonObject st;

    private LorrenoRoutes(StandInServer server) {
        app = server.state;
        st = server.state.getAsJsonObject("lorreno");
    }

    static void register(StandInServer server) {
        LorrenoRoutes routes = new LorrenoRoutes(server);
        server.register(PREFIX + "/", routes::worker);
        server.register(PREFIX + "/openapi/", routes::openApi);
        server.register(PREFIX + "/openapi/smartConfig", routes::smartConfig);
        server.register(PREFIX + "/pic/", AppRoutes::image);
        for (String[] page : H5) {
            server.register(PREFIX + "/" + page[0] + ".html", r -> r.reply(200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[1] + "</title></head><body><h1>"
                            + page[1] + "</h1>" + page[2] + "</body></html>"));
        }
    }

    // ---------------------------------------------------------------- device-adding H5 pages

    /** Each page's name, title and text, with the ljlivesdk links that SDKWebViewClient turns into the next step. */
    private static final String[][] H5 = {
            {"factory_first", "连接设备", "<p>请给设备接通电源，约30秒后设备发出“等待连接”的提示音。</p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoWaitLink\">听到提示音，下一步</a></p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoAudioTip\">没有听到提示音？</a></p>"},
            {"voice_hint", "提示音说明", "<p>没有听到提示音时，请长按设备的复位键10秒，设备重启后会发出“等待连接”的提示音。</p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoWaitLink\">听到提示音，下一步</a></p>"},
            {"factory_second", "等待连接", "<p>请在手机的WiFi设置中连接设备的热点，再回到这里，等待设备连上网络。</p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoConfigFinished\">设备已连上网络</a></p>"
                    + "<p><a href=\"factory_problem.html\">连接不上？</a></p>"},
            {"factory_third", "添加完成", "<p>设备已连上网络，回到设备列表即可观看。</p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoDeviceList\">返回设备列表</a></p>"},
            {"factory_problem", "连接不上", "<p>请确认设备已通电、手机已连接设备的热点，且设备离路由器不远。</p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoWaitLink\">重新连接</a></p>"
                    + "<p><a href=\"ljlivesdk://h5Action_GoDeviceList\">返回设备列表</a></p>"},
    };

    // ---------------------------------------------------------------- worker API

    private void worker(StandInServer.Request r) throws IOException {
        JsonObject envelope = new JsonObject();
        synchronized (app) {
            try {
                JsonObject user = user(r.exchange.getRequestHeaders().getFirst("Authorization"));
                envelope.add("result", workerAction(r, r.path.substring(PREFIX.length()), user));
                envelope.addProperty("apistatus", 1);
            } catch (Fail f) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", Integer.parseInt(f.code));
                error.addProperty("errorMsg", f.getMessage());
                envelope.addProperty("apistatus", 0);
                envelope.add("result", error);
            }
        }
        r.replyJson(envelope);
    }

    private JsonElement workerAction(StandInServer.Request r, String action, JsonObject user) {
        switch (action) {
            case "/ad/get":
                // the ads' links are the stand-in's own pages
                return JsonParser.parseString(st.getAsJsonObject("ads").toString()
                        .replace("{base}", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/"));
            case "/config":
                return st.getAsJsonObject("config");
            case "/device/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr("auths")) {
                    JsonObject auth = e.getAsJsonObject();
                    if (s(auth, "phone").equals(s(user, "tel"))) {
                        list.add(deviceRow(device(i(auth, "id")), auth));
                    }
                }
                JsonObject page = new JsonObject();
                page.addProperty("nextCursor", 0);
                page.addProperty("count", list.size());
                page.add("list", list);
                return page;
            }
            case "/device/update": {
                JsonObject device = device(intParam(r, "id"));
                String name = r.param("deviceName", "").trim();
                if (name.isEmpty()) {
                    throw new Fail("1010", "设备名称不能为空");
                }
                device.addProperty("name", name);
                return status(1);
            }
            case "/pull/start": {
                JsonObject auth = authOf(user, intParam(r, "id"));
                if (i(auth, "authType") == 3) {
                    if (i(auth, "times") <= 0) {
                        throw new Fail("1020", "观看次数已用完");
                    }
                    auth.addProperty("times", i(auth, "times") - 1);
                }
                return status(1);
            }
            case "/pull/end":
                authOf(user, intParam(r, "id"));
                return status(1);
            case "/user/get":
                return userByPhone(r.param("phone", ""));
            case "/user/list": {
                int id = device(intParam(r, "id")).get("id").getAsInt();
                JsonArray list = new JsonArray();
                for (JsonElement e : arr("owners")) {
                    JsonObject owner = e.getAsJsonObject().deepCopy();
                    owner.addProperty("isAuth", findAuth(id, s(owner, "phone")) != null ? 1 : 0);
                    list.add(owner);
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
            case "/auth/add":
                return status(addAuth(intParam(r, "id"), r.param("phone", "")) ? "1" : "0");
            case "/auth/list":
                return authList(device(intParam(r, "id")).get("id").getAsInt());
            case "/auth/del": {
                int id = intParam(r, "id");
                for (JsonElement e : arr("auths")) {
                    JsonObject auth = e.getAsJsonObject();
                    if (i(auth, "id") == id && s(auth, "authId").equals(r.param("authId", ""))) {
                        arr("auths").remove(e);
                        return status("1");
                    }
                }
                return status("0");
            }
            case "/auth/count": {
                JsonObject o = new JsonObject();
                o.addProperty("count", authCount(device(intParam(r, "id")).get("id").getAsInt()));
                return o;
            }
            case "/rate/statistics/batch": {
                JsonArray list = new JsonArray();
                for (String simid : r.param("simids", "").split(",")) {
                    JsonObject sim = simOrNull(simid);
                    if (sim != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("simid", simid);
                        o.addProperty("dataSurplus", gb(sim, "dataSurplus"));
                        list.add(o);
                    }
                }
                return list;
            }
            case "/rate/statistics": {
                JsonObject sim = sim(r.param("simid", ""));
                JsonObject o = new JsonObject();
                for (String key : new String[]{"phone", "buyDate", "expectDate", "cycleDate"}) {
                    o.addProperty(key, s(sim, key));
                }
                o.addProperty("dataSurplus", gb(sim, "dataSurplus"));
                o.addProperty("dataUsage", gb(sim, "dataUsage"));
                o.addProperty("currentRatePlan", i(sim, "currentRatePlan"));
                // the top-up message stays until the user closes it (rate/report)
                o.addProperty("ratePlan", i(sim, "notice") == 1 ? s(sim, "ratePlan") : "");
                // the limit warning shows once less than 1G is left
                double surplus = sim.get("dataSurplus").getAsDouble();
                o.addProperty("residualRate", surplus < 1 ? gb(sim, "dataSurplus") : "");
                return o;
            }
            case "/rate/report":
                sim(r.param("simid", "")).addProperty("notice", 0);
                return status(1);
            case "/network/flow": {
                JsonObject sim = sim(r.param("simid", ""));
                JsonObject o = new JsonObject();
                o.addProperty("date", s(sim, "cycleDate"));
                o.addProperty("dataUsage", "本期已用:" + gb(sim, "dataUsage"));
                return o;
            }
            default:
                throw new Fail("404", "接口不存在");
        }
    }

    private JsonObject user(String userid) {
        for (JsonElement e : app.getAsJsonArray("users")) {
            if (s(e.getAsJsonObject(), "userid").equals(userid)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("401", "登录已失效，请重新登录");
    }

    /** One row of the worker's device list, as this user sees it through the authorization. */
    private JsonObject deviceRow(JsonObject device, JsonObject auth) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(device, "id"));
        o.addProperty("deviceId", s(device, "deviceId"));
        o.addProperty("simId", s(device, "simId"));
        o.addProperty("name", s(device, "name"));
        o.addProperty("status", i(device, "activated") == 1 ? 1 : 2);
        o.addProperty("networkFlowStatus", simOrNull(s(device, "simId")) != null
                && sim(s(device, "simId")).get("dataSurplus").getAsDouble() <= 0 ? 1 : 0);
        o.addProperty("userName", s(device, "userName"));
        o.addProperty("userAddress", s(device, "userAddress"));
        o.addProperty("authType", i(auth, "authType"));
        o.addProperty("times", i(auth, "times"));
        o.addProperty("watchAuth", 1);
        return o;
    }

    private JsonObject userByPhone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("1030", "手机号格式不正确");
        }
        JsonObject bean = new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("phone", phone);
        JsonObject owner = find(arr("owners"), "phone", phone);
        if (owner != null) {
            bean.addProperty("userType", 1);
            info.addProperty("uid", i(owner, "uid"));
            info.addProperty("name", s(owner, "name"));
            info.addProperty("address", s(owner, "address"));
        } else if (find(arr("foremen"), "phone", phone) != null) {
            bean.addProperty("userType", 3);
            info.addProperty("message1", "该手机号为工长账号，不能授权观看");
        } else {
            bean.addProperty("userType", 2);
            info.addProperty("message1", "将授权意向客户手机号:" + phone + " 观看直播");
            JsonObject limit = st.getAsJsonObject("config").getAsJsonObject("overageLimitReached");
            info.addProperty("message2", "意向客户可观看" + i(limit, "watchTimes") + "次，每次" + i(limit, "watchMinutes") + "分钟");
        }
        bean.add("info", info);
        return bean;
    }

    /** Owners get full watching (type 1), intention clients a number of views (type 3), foremen none. */
    private boolean addAuth(int deviceId, String phone) {
        int id = device(deviceId).get("id").getAsInt();
        JsonObject who = userByPhone(phone);
        int userType = i(who, "userType");
        int max = i(st.getAsJsonObject("config").getAsJsonObject("overageLimitAuth"), "authTimes");
        if (userType == 3 || findAuth(id, phone) != null || authCount(id) >= max) {
            return false;
        }
        JsonObject auth = new JsonObject();
        int authId = 0;
        for (JsonElement e : arr("auths")) {
            authId = Math.max(authId, i(e.getAsJsonObject(), "authId"));
        }
        auth.addProperty("authId", authId + 1);
        auth.addProperty("id", id);
        auth.addProperty("phone", phone);
        auth.addProperty("uid", i(who.getAsJsonObject("info"), "uid"));
        auth.addProperty("authType", userType == 1 ? 1 : 3);
        auth.addProperty("times", userType == 1 ? 0
                : i(st.getAsJsonObject("config").getAsJsonObject("overageLimitReached"), "watchTimes"));
        auth.addProperty("byForeman", 1);
        arr("auths").add(auth);
        return true;
    }

    /** The authorizations a foreman gave on a device; the seeded owner's own access is not one. */
    private JsonObject authList(int id) {
        JsonArray owners = new JsonArray();
        JsonArray clients = new JsonArray();
        for (JsonElement e : arr("auths")) {
            JsonObject auth = e.getAsJsonObject();
            if (i(auth, "id") != id || i(auth, "byForeman") != 1) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("authId", i(auth, "authId"));
            o.addProperty("uid", i(auth, "uid"));
            o.addProperty("phone", s(auth, "phone"));
            o.addProperty("authType", i(auth, "authType"));
            JsonObject owner = find(arr("owners"), "phone", s(auth, "phone"));
            if (owner != null) {
                o.addProperty("name", s(owner, "name"));
                o.addProperty("address", s(owner, "address"));
                owners.add(o);
            } else {
                clients.add(o);
            }
        }
        JsonObject bean = new JsonObject();
        int max = i(st.getAsJsonObject("config").getAsJsonObject("overageLimitAuth"), "authTimes");
        bean.addProperty("isHide", owners.size() + clients.size() >= max ? 1 : 0);
        bean.add("ownerList", owners);
        bean.add("intentionalOwnerList", clients);
        return bean;
    }

    private int authCount(int id) {
        int n = 0;
        for (JsonElement e : arr("auths")) {
            JsonObject auth = e.getAsJsonObject();
            if (i(auth, "id") == id && i(auth, "byForeman") == 1) {
                n++;
            }
        }
        return n;
    }

    private JsonObject findAuth(int id, String phone) {
        for (JsonElement e : arr("auths")) {
            JsonObject auth = e.getAsJsonObject();
            if (i(auth, "id") == id && s(auth, "phone").equals(phone)) {
                return auth;
            }
        }
        return null;
    }

    private JsonObject authOf(JsonObject user, int id) {
        JsonObject auth = findAuth(device(id).get("id").getAsInt(), s(user, "tel"));
        if (auth == null) {
            throw new Fail("403", "没有该设备的观看权限");
        }
        return auth;
    }

    // ---------------------------------------------------------------- open API

    private void openApi(StandInServer.Request r) throws IOException {
        JsonObject result = new JsonObject();
        synchronized (app) {
            try {
                String method = r.path.substring((PREFIX + "/openapi/").length());
                JsonObject params = JsonParser.parseString(r.bodyText()).getAsJsonObject().getAsJsonObject("params");
                result.add("data", cloudAction(method, params, userByToken(s(params, "token"))));
                result.addProperty("code", "0");
                result.addProperty("msg", "操作成功");
            } catch (Fail f) {
                result.addProperty("code", f.code);
                result.addProperty("msg", f.getMessage());
            }
        }
        JsonObject envelope = new JsonObject();
        envelope.add("result", result);
        r.replyJson(envelope);
    }

    private JsonObject cloudAction(String method, JsonObject params, JsonObject user) {
        JsonObject data = new JsonObject();
        if ("deviceBeAuthList".equals(method)) {
            JsonArray devices = new JsonArray();
            for (JsonElement e : arr("auths")) {
                JsonObject auth = e.getAsJsonObject();
                if (s(auth, "phone").equals(s(user, "tel"))) {
                    JsonObject device = device(i(auth, "id"));
                    JsonObject o = new JsonObject();
                    o.addProperty("deviceId", s(device, "deviceId"));
                    o.addProperty("channelId", i(device, "channelId"));
                    o.addProperty("ability", s(device, "ability"));
                    o.addProperty("name", s(device, "name"));
                    o.addProperty("status", i(device, "online"));
                    o.addProperty("channelPicUrl", "");
                    devices.add(o);
                }
            }
            data.add("devices", devices);
            return data;
        }
        JsonObject device = find(arr("devices"), "deviceId", s(params, "deviceId"));
        if (device == null) {
            throw new Fail("DV1002", "设备不存在");
        }
        if ("deviceOnline".equals(method)) {
            data.addProperty("onLine", String.valueOf(i(device, "online")));
            return data;
        }
        if (i(device, "online") != 1) {
            throw new Fail("DV1007", "设备已离线");
        }
        switch (method) {
            case "frameReverseStatus":
                data.addProperty("direction", s(device, "direction"));
                return data;
            case "modifyFrameReverseStatus":
                if (!s(params, "direction").matches("reverse|normal")) {
                    throw new Fail("OP1009", "参数错误");
                }
                device.addProperty("direction", s(params, "direction"));
                return data;
            case "currentDeviceWifi":
                data.addProperty("ssid", s(device, "ssid"));
                return data;
            case "wifiAround": {
                JsonArray wLan = new JsonArray();
                for (JsonElement e : arr("wifi")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ssid", s(e.getAsJsonObject(), "ssid"));
                    o.addProperty("bssid", s(e.getAsJsonObject(), "bssid"));
                    wLan.add(o);
                }
                data.add("wLan", wLan);
                return data;
            }
            case "controlDeviceWifi": {
                JsonObject wifi = find(arr("wifi"), "ssid", s(params, "ssid"));
                if (wifi == null) {
                    throw new Fail("DV1015", "未找到该WiFi");
                }
                if (!s(wifi, "password").equals(s(params, "password"))) {
                    throw new Fail("DV1016", "WiFi密码错误");
                }
                device.addProperty("ssid", s(wifi, "ssid"));
                return data;
            }
            case "queryLocalRecords":
            case "queryCloudRecords":
                data.add("records", device.getAsJsonObject("records")
                        .getAsJsonArray("queryLocalRecords".equals(method) ? "local" : "cloud"));
                return data;
            default:
                throw new Fail("OP1000", "接口不存在");
        }
    }

    /**
     * The SDK's smart-config as the device sees it (form deviceId, ssid, pwd): the device joins the network
     * and comes online only when the name and password match one of "wifi"; answered {"joined":true|false}.
     */
    private void smartConfig(StandInServer.Request r) throws IOException {
        JsonObject reply = new JsonObject();
        synchronized (app) {
            JsonObject device = find(arr("devices"), "deviceId", r.param("deviceId", ""));
            JsonObject wifi = find(arr("wifi"), "ssid", r.param("ssid", ""));
            boolean joined = device != null && wifi != null && s(wifi, "password").equals(r.param("pwd", ""));
            if (joined) {
                device.addProperty("ssid", s(wifi, "ssid"));
                device.addProperty("online", 1);
            }
            reply.addProperty("joined", joined);
        }
        r.replyJson(reply);
    }

    private JsonObject userByToken(String token) {
        for (JsonElement e : app.getAsJsonArray("users")) {
            if (("T" + s(e.getAsJsonObject(), "ucode")).equals(token)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("TK1002", "token无效");
    }

    // ---------------------------------------------------------------- state helpers

    private JsonArray arr(String key) {
        return st.getAsJsonArray(key);
    }

    private JsonObject device(int id) {
        for (JsonElement e : arr("devices")) {
            if (i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("1002", "设备不存在");
    }

    private JsonObject simOrNull(String simid) {
        return find(arr("sims"), "simid", simid);
    }

    private JsonObject sim(String simid) {
        JsonObject sim = simOrNull(simid);
        if (sim == null) {
            throw new Fail("1003", "未找到该流量卡");
        }
        return sim;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int intParam(StandInServer.Request r, String name) {
        try {
            return Integer.parseInt(r.param(name, ""));
        } catch (NumberFormatException e) {
            throw new Fail("1001", "参数错误：" + name);
        }
    }

    private static JsonObject status(Object status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", String.valueOf(status));
        return o;
    }

    private static String gb(JsonObject o, String key) {
        return String.format("%.2fG", o.get(key).getAsDouble());
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
