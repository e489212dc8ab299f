/*
 * Part of the stand-in server (see StandInServer): the Q&A API that the app's Retrofit
 * NetworkService calls under "/qa/" (home, question and topic lists, detail, answers, collect,
 * like), which can't be had here. Answers in the HttpResult envelope
 * {"result":1|0,"message":"...","data":...,"return_code":0|code}, computed from the server's state:
 * the questions (with their answers) that the app's customer.ask.* actions also read and write,
 * the favourites, and this part's key "qa" (labels, liked answers, banned users).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

final class QaRoutes {

    /** Rows per page, as the Q&A screens expect (a shorter page is the last one). */
    private static final int PAGE = 20;
    /** The app's code for a user who may not take part in the Q&A (ApiException 200003). */
    private static final int BANNED = 200003;

    /** An answer with result 0, this code and message. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final JsonObject st;

    private QaRoutes(StandInServer server) {
        st = server.state;
    }

    static void register(StandInServer server) {
        server.register("/qa/", new QaRoutes(server)::handle);
    }

    void handle(StandInServer.Request r) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            JsonElement data;
            synchronized (st) {
                data = AppRoutes.tree(answer(r.path.substring("/qa/".length()), r));
            }
            envelope.addProperty("result", 1);
            envelope.addProperty("message", "成功");
            envelope.add("data", data);
            envelope.addProperty("return_code", 0);
        } catch (Refusal e) {
            envelope.addProperty("result", 0);
            envelope.addProperty("message", e.getMessage());
            envelope.addProperty("return_code", e.code);
        }
        r.replyJson(envelope);
    }

    private Object answer(String path, StandInServer.Request r) {
        JsonObject user = user(r);
        switch (path) {
            case "question/home":
                return home(user);
            case "question/recommend":
                return AppRoutes.page(recommended(), num(r, "p", 1), PAGE);
            case "question/list":
                return questionList(user, num(r, "type", 1), num(r, "category_id", 0), num(r, "sort", 1), num(r, "p", 1));
            case "question/detail":
                return detail(r, user, question(r));
            case "answer/list":
                notBanned(user);
                return AppRoutes.o("content_answer", answers(user, question(r), num(r, "p", 1)));
            case "question/collect":
                return collect(r, user);
            case "answer/support":
                return support(r, user);
            default:
                throw new Refusal(404, "未知的接口: " + path);
        }
    }

    // ---------------------------------------------------------------- state

    private JsonObject qa() {
        if (!(st.get("qa") instanceof JsonObject)) {
            st.add("qa", new JsonObject());
        }
        return st.getAsJsonObject("qa");
    }

    private JsonArray questions() {
        return AppRoutes.arr(st, "questions");
    }

    private static int num(StandInServer.Request r, String k, int fallback) {
        try {
            return Integer.parseInt(r.param(k, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject user(StandInServer.Request r) {
        String ucode = r.param("ucode", "");
        for (JsonElement e : AppRoutes.arr(st, "users")) {
            if (!ucode.isEmpty() && ucode.equals(AppRoutes.s(e.getAsJsonObject(), "ucode"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject needUser(JsonObject user) {
        if (user == null) {
            throw new Refusal(0, "请先登录");
        }
        return user;
    }

    private void notBanned(JsonObject user) {
        if (user != null && AppRoutes.has(AppRoutes.arr(qa(), "banned"), AppRoutes.s(user, "userid"))) {
            throw new Refusal(BANNED, "您已被禁言");
        }
    }

    /** The favourites owner, as the app API keeps it: the user, else the device's cart key. */
    private static String who(StandInServer.Request r, JsonObject user) {
        return user != null ? AppRoutes.s(user, "userid") : "cart:" + r.param("unique_cart", "");
    }

    private JsonArray favourites(StandInServer.Request r, JsonObject user) {
        if (!(st.get("favourites") instanceof JsonObject)) {
            st.add("favourites", new JsonObject());
        }
        return AppRoutes.arr(st.getAsJsonObject("favourites"), who(r, user) + ":question");
    }

    private JsonObject question(StandInServer.Request r) {
        String id = r.param("question_id", "");
        for (JsonElement e : questions()) {
            if (id.equals(AppRoutes.s(e.getAsJsonObject(), "question_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(0, "问题不存在");
    }

    private static boolean isTopic(JsonObject q) {
        return AppRoutes.s(q, "type").equals("2");
    }

    // ---------------------------------------------------------------- shapes

    /** The pictures of a question or answer: a list of URLs or of pictures, or the app's JSON list of uploaded pictures. */
    static JsonArray pictures(JsonElement pics) {
        String text;
        if (pics == null || pics.isJsonNull()) {
            return new JsonArray();
        } else if (pics.isJsonArray()) {
            text = pics.toString();
        } else {
            text = pics.getAsString();
        }
        JsonArray out = new JsonArray();
        if (text.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : AppRoutes.o("url", e.getAsString());
                out.add(AppRoutes.o("url", AppRoutes.s(p, "url"), "width", (int) AppRoutes.d(p, "width"), "height", (int) AppRoutes.d(p, "height")));
            }
        } else {
            for (String url : text.split(",")) {
                if (!url.trim().isEmpty()) {
                    out.add(AppRoutes.o("url", url.trim(), "width", 0, "height", 0));
                }
            }
        }
        return out;
    }

    static JsonArray urls(JsonArray pictures) {
        JsonArray out = new JsonArray();
        for (JsonElement p : pictures) {
            out.add(AppRoutes.s(p.getAsJsonObject(), "url"));
        }
        return out;
    }

    /** The text and pictures of a question or answer as the detail pages lay them out. */
    private static JsonArray content(String text, JsonArray pictures) {
        JsonArray out = new JsonArray();
        if (!text.isEmpty()) {
            out.add(AppRoutes.o("type", "text", "value", text, "width", 0, "height", 0));
        }
        for (JsonElement p : pictures) {
            JsonObject o = p.getAsJsonObject();
            out.add(AppRoutes.o("type", "img", "value", AppRoutes.s(o, "url"), "width", (int) AppRoutes.d(o, "width"), "height", (int) AppRoutes.d(o, "height")));
        }
        return out;
    }

    /** QuestionAnswerEntity / QARecommendEntity shape. */
    private static JsonObject row(JsonObject q) {
        JsonArray answers = AppRoutes.arr(q, "answers");
        JsonObject first = answers.size() == 0 ? null : answers.get(0).getAsJsonObject();
        return AppRoutes.o("question_id", (int) AppRoutes.d(q, "question_id"), "type", (int) AppRoutes.d(q, "type"),
                "title", AppRoutes.s(q, "title"), "description", AppRoutes.s(q, "description"), "content", AppRoutes.s(q, "content"),
                "is_recommend", (int) AppRoutes.d(q, "is_recommend"), "create_time", AppRoutes.s(q, "create_time"), "logo", AppRoutes.s(q, "logo"),
                "pic_url", urls(pictures(q.get("pic_url"))), "supports", (int) AppRoutes.d(q, "supports"),
                "content_answer_one", first == null ? "" : AppRoutes.s(first, "description"),
                "content_answer_user", first == null ? "" : AppRoutes.s(first, "nickname"),
                "content_answer_num", answers.size(), "views", (int) AppRoutes.d(q, "views"), "label", AppRoutes.arr(q, "label"));
    }

    /** Questions (type 1), recommended ones first, then the newest. */
    private JsonArray recommended() {
        JsonArray l = AppRoutes.list(questions(), q -> !isTopic(q), q -> q);
        return AppRoutes.list(AppRoutes.sorted(l, (a, b) -> AppRoutes.d(a, "is_recommend") != AppRoutes.d(b, "is_recommend")
                ? Double.compare(AppRoutes.d(b, "is_recommend"), AppRoutes.d(a, "is_recommend"))
                : Double.compare(AppRoutes.d(b, "question_id"), AppRoutes.d(a, "question_id"))), q -> true, QaRoutes::row);
    }

    private JsonArray categories() {
        JsonArray all = new JsonArray();
        all.add(AppRoutes.o("category_id", 0, "categories_name", "全部", "pic_url", ""));
        JsonElement filters = st.get("filters");
        if (filters instanceof JsonObject) {
            all.addAll(AppRoutes.arr(filters.getAsJsonObject(), "qa_categories"));
        }
        return all;
    }

    // ---------------------------------------------------------------- actions

    private JsonObject home(JsonObject user) {
        JsonObject hot = null;
        for (JsonElement e : questions()) {
            if (isTopic(e.getAsJsonObject())) {
                JsonObject t = row(e.getAsJsonObject());
                hot = AppRoutes.o("question_id", t.get("question_id"), "description", AppRoutes.s(t, "title"), "logo", t.get("logo"),
                        "content_answer_num", t.get("content_answer_num"), "content_answer_user", t.get("content_answer_user"),
                        "content_answer_one", t.get("content_answer_one"));
                break;
            }
        }
        JsonArray categories = new JsonArray();
        JsonElement filters = st.get("filters");
        if (filters instanceof JsonObject) {
            categories = AppRoutes.arr(filters.getAsJsonObject(), "qa_categories");
        }
        return AppRoutes.o("question_hot", hot, "questionan_categories", categories, "label", AppRoutes.arr(qa(), "labels"),
                "question_recommend", AppRoutes.page(recommended(), 1, PAGE));
    }

    private JsonObject questionList(JsonObject user, int type, int category, int sort, int p) {
        JsonArray l = AppRoutes.list(questions(), q -> (type == 2) == isTopic(q) && (category <= 0 || (int) AppRoutes.d(q, "category_id") == category), QaRoutes::row);
        // sort 2: most answered first; otherwise the newest first
        l = AppRoutes.sorted(l, sort == 2 ? (a, b) -> Double.compare(AppRoutes.d(b, "content_answer_num"), AppRoutes.d(a, "content_answer_num"))
                : (a, b) -> Double.compare(AppRoutes.d(b, "question_id"), AppRoutes.d(a, "question_id")));
        JsonArray categories = categories();
        JsonObject chosen = categories.get(0).getAsJsonObject();
        for (JsonElement c : categories) {
            if ((int) AppRoutes.d(c.getAsJsonObject(), "category_id") == category) {
                chosen = c.getAsJsonObject();
            }
        }
        JsonElement filters = st.get("filters");
        JsonArray sorts = filters instanceof JsonObject ? AppRoutes.arr(filters.getAsJsonObject(), "qa_sort") : new JsonArray();
        return AppRoutes.o("data_type", type, "categories", categories, "categories_default", chosen, "sort", sorts,
                "list", AppRoutes.page(l, p, PAGE));
    }

    private JsonArray answers(JsonObject user, JsonObject q, int p) {
        String uid = user == null ? "" : AppRoutes.s(user, "userid");
        JsonArray out = new JsonArray();
        for (JsonElement e : AppRoutes.page(AppRoutes.arr(q, "answers"), p, PAGE)) {
            JsonObject a = e.getAsJsonObject();
            JsonArray pics = pictures(a.get("pic_url"));
            out.add(AppRoutes.o("answer_id", (int) AppRoutes.d(a, "answer_id"), "owner_id", AppRoutes.s(a, "userid"),
                    "owner_name", AppRoutes.s(a, "nickname"), "avatar", AppRoutes.s(a, "avatar"), "supports", (int) AppRoutes.d(a, "supports"),
                    "create_time", AppRoutes.s(a, "create_time"), "description", AppRoutes.s(a, "description"),
                    "is_support", AppRoutes.has(supporters(AppRoutes.s(a, "answer_id")), uid),
                    "pic_url", urls(pics), "content_pic", content(AppRoutes.s(a, "description"), pics)));
        }
        return out;
    }

    private JsonArray supporters(String answerId) {
        if (!(qa().get("supporters") instanceof JsonObject)) {
            qa().add("supporters", new JsonObject());
        }
        return AppRoutes.arr(qa().getAsJsonObject("supporters"), answerId);
    }

    private JsonObject detail(StandInServer.Request r, JsonObject user, JsonObject q) {
        notBanned(user);
        q.addProperty("views", (int) AppRoutes.d(q, "views") + 1);
        JsonObject owner = null;
        for (JsonElement e : AppRoutes.arr(st, "users")) {
            if (!AppRoutes.s(q, "userid").isEmpty() && AppRoutes.s(q, "userid").equals(AppRoutes.s(e.getAsJsonObject(), "userid"))) {
                owner = e.getAsJsonObject();
            }
        }
        JsonArray pics = pictures(q.get("pic_url"));
        String text = AppRoutes.s(q, "content").isEmpty() ? AppRoutes.s(q, "description") : AppRoutes.s(q, "content");
        return AppRoutes.o("owner_id", AppRoutes.s(q, "userid"), "owner_name", owner == null ? "匿名用户" : AppRoutes.s(owner, "nickname"),
                "avatar", owner == null ? AppRoutes.s(q, "logo") : AppRoutes.s(owner, "picurl"), "title", AppRoutes.s(q, "title"),
                "description", AppRoutes.s(q, "description"), "pic_url", urls(pics), "content_pic", content(text, pics),
                "type", AppRoutes.s(q, "type"), "views", (int) AppRoutes.d(q, "views"), "create_time", AppRoutes.s(q, "create_time"),
                "label", AppRoutes.arr(q, "label"), "content_answer_num", AppRoutes.arr(q, "answers").size(),
                "content_answer", answers(user, q, 1),
                "share_url", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/web/question/" + AppRoutes.s(q, "question_id"),
                "is_collection", AppRoutes.has(favourites(r, user), AppRoutes.s(q, "question_id")));
    }

    private String collect(StandInServer.Request r, JsonObject user) {
        needUser(user);
        String id = AppRoutes.s(question(r), "question_id");
        boolean on = !AppRoutes.has(favourites(r, user), id);
        AppRoutes.toggle(favourites(r, user), id, on);
        return on ? "收藏成功" : "已取消收藏";
    }

    private String support(StandInServer.Request r, JsonObject user) {
        String uid = AppRoutes.s(needUser(user), "userid");
        String id = r.param("answer_id", "");
        for (JsonElement qe : questions()) {
            for (JsonElement ae : AppRoutes.arr(qe.getAsJsonObject(), "answers")) {
                JsonObject a = ae.getAsJsonObject();
                if (id.equals(AppRoutes.s(a, "answer_id"))) {
                    boolean on = !AppRoutes.has(supporters(id), uid);
                    AppRoutes.toggle(supporters(id), uid, on);
                    a.addProperty("supports", Math.max(0, (int) AppRoutes.d(a, "supports") + (on ? 1 : -1)));
                    return on ? "点赞成功" : "已取消点赞";
                }
            }
        }
        throw new Refusal(0, "回答不存在");
    }
}
