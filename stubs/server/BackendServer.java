/*
 * Backend stand-in, written for this app: a small JDK HTTP server on 127.0.0.1 that answers the
 * app's API (URLS.BASE_URL's host), serves uploaded files (URLS.QINIU_BASE's host) and takes Qiniu
 * form uploads (upload.qiniup.com). The app reaches it as its HTTP proxy (http.proxyHost /
 * http.proxyPort), so every request line carries the full URL and is dispatched by host and path.
 * All state (users, plans, records, favourites, files) lives in memory.
 */
package server;

import club.obberen.utils.URLS;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's HTTP traffic from in-memory state. The server arrives as a proxy request, so
 * the handler dispatches on the URL host, which falls back to the Host header without its port.
 * API calls become a "METHOD path" route string. File GETs return stored bytes by key, and POSTs
 * to the upload host go to the form upload. Registration and login issue a token that maps to a
 * user, and later API calls must send that token with the matching uid header. Uploads need a
 * token from qiniu/uploadtoken, and the stored key can then be fetched from the file host. The
 * handler is synchronized, so the maps are touched by one request at a time. A RuntimeException,
 * such as malformed JSON, becomes a 400 reply.
 */
public class BackendServer implements HttpHandler {
    static final String API_HOST = URI.create(URLS.BASE_URL).getHost();
    static final String API_PATH = URI.create(URLS.BASE_URL).getPath();
    static final String FILE_HOST = URI.create(URLS.QINIU_BASE).getHost();
    static final String UPLOAD_HOST = "upload.qiniup.com";

    static final String[] SENTENCES = {
            "坚持不是一时的热情，#而是每天都去做。",
            "汗水不会骗人，#每一组都算数。",
            "今天的训练，#是明天更好的自己。",
            "慢一点没关系，#别停下就好。",
            "身体是一切的本钱，#动起来吧。",
            "没有白练的一天，#只有没练的一天。",
            "先完成，#再完美。"};

    static class User {
        int uid;
        String email;
        String password;
        String nickname = "";
        String selfDesc = "";
        String avatarUrl = "";
        JsonArray plan = new JsonArray();
        List<JsonObject> records = new ArrayList<>();
        Set<Long> favActions = new LinkedHashSet<>();
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonArray actions = Catalogue.actions();
    private final JsonArray referPlans = Catalogue.referPlans();
    private final JsonArray referPlanDetails = Catalogue.referPlanDetails();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    /**
     * Starts the server on 127.0.0.1 with the port as the first argument (8080 when none).
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.getPort()
                + " (use it as the HTTP proxy)");
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port (see getPort).
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (API_HOST.equals(host) && path.startsWith(API_PATH)) {
                api(ex, method + " " + path.substring(API_PATH.length()), new String(body, StandardCharsets.UTF_8));
            } else if (FILE_HOST.equals(host) && method.equals("GET")) {
                byte[] file = files.get(path.substring(1));
                if (file == null) {
                    send(ex, 404, error("Document not found"));
                } else {
                    send(ex, 200, URLConnection.guessContentTypeFromName(path), file);
                }
            } else if (UPLOAD_HOST.equals(host) && method.equals("POST")) {
                upload(ex, body);
            } else {
                send(ex, 404, reply(404, "没有这个接口：" + method + " " + uri, null));
            }
        } catch (RuntimeException e) {
            send(ex, 400, reply(400, "请求有误：" + e.getMessage(), null));
        } finally {
            ex.close();
        }
    }

    /**
     * route is the method, a space and the path below /api/v1/. A request with no valid uid and
     * token header is refused in the form its caller handles: HTTP 401 where a 200 reply would be
     * taken for success, else {isOk:0} or {code:401, result:null}.
     */
    private void api(HttpExchange ex, String route, String body) throws IOException {
        switch (route) {
            case "POST user/regist":
                send(ex, 200, regist(JsonParser.parseString(body).getAsJsonObject()));
                return;
            case "POST user/login":
                send(ex, 200, login(JsonParser.parseString(body).getAsJsonObject()));
                return;
            case "GET fitness/action/all":
                send(ex, 200, reply(0, "获取成功", actions));
                return;
            case "GET fitness/referplan/all":
                send(ex, 200, reply(0, "获取成功", referPlans));
                return;
            case "GET fitness/referplan/detail/all":
                send(ex, 200, reply(0, "获取成功", referPlanDetails));
                return;
        }
        User user = sessions.get(ex.getRequestHeaders().getFirst("token"));
        if (user != null && !String.valueOf(user.uid).equals(ex.getRequestHeaders().getFirst("uid"))) {
            user = null;
        }
        JsonObject denied = reply(401, "登录已失效，请重新登录", null);
        if (route.startsWith("GET fitness/record/")) {
            if (user == null) {
                send(ex, 401, denied);
                return;
            }
            String day = route.substring("GET fitness/record/".length());
            JsonArray list = new JsonArray();
            for (JsonObject record : user.records) {
                if (record.get("dateStr").getAsString().equals(day)) {
                    list.add(record);
                }
            }
            send(ex, 200, reply(0, list.size() > 0 ? "获取成功" : "当日没有训练记录", list.size() > 0 ? list : null));
            return;
        }
        switch (route) {
            case "GET user/detail":
                send(ex, user == null ? 401 : 200, user == null ? denied : userJson(user));
                return;
            case "POST user/update":
                send(ex, 200, user == null ? isOk(0, "登录已失效，请重新登录") : updateUser(user, JsonParser.parseString(body).getAsJsonObject()));
                return;
            case "GET qiniu/uploadtoken":
                if (user == null) {
                    send(ex, 401, denied);
                } else {
                    String token = "upload-" + UUID.randomUUID();
                    uploadTokens.add(token);
                    send(ex, 200, "text/plain; charset=utf-8", token.getBytes(StandardCharsets.UTF_8));
                }
                return;
            case "POST fitness/record/save":
                if (user == null) {
                    send(ex, 401, denied);
                } else {
                    saveRecords(ex, user, JsonParser.parseString(body).getAsJsonArray());
                }
                return;
        }
        if (user == null && route.matches("GET fitness/(plan|pageinfo|favaction)|POST fitness/(plan/update|favaction/add|favaction/delete)")) {
            send(ex, 200, denied);
            return;
        }
        switch (route) {
            case "GET fitness/plan":
                send(ex, 200, reply(0, "获取成功", user.plan));
                return;
            case "POST fitness/plan/update":
                send(ex, 200, updatePlan(user, JsonParser.parseString(body).getAsJsonArray()));
                return;
            case "GET fitness/pageinfo":
                send(ex, 200, reply(0, "获取成功", pageInfo(user)));
                return;
            case "GET fitness/favaction":
                JsonArray favs = new JsonArray();
                for (Long actionId : user.favActions) {
                    JsonObject fav = new JsonObject();
                    fav.addProperty("actionId", actionId);
                    favs.add(fav);
                }
                send(ex, 200, reply(0, "获取成功", favs));
                return;
            case "POST fitness/favaction/add":
            case "POST fitness/favaction/delete":
                long actionId = JsonParser.parseString(body).getAsJsonObject().get("actionId").getAsLong();
                if (actionId < 1 || actionId > actions.size()) {
                    send(ex, 200, reply(1, "没有这个动作", null));
                } else if (route.endsWith("add")) {
                    user.favActions.add(actionId);
                    send(ex, 200, reply(0, "收藏成功", null));
                } else {
                    boolean removed = user.favActions.remove(actionId);
                    send(ex, 200, reply(removed ? 0 : 1, removed ? "已取消收藏" : "没有收藏这个动作", null));
                }
                return;
        }
        send(ex, 404, reply(404, "没有这个接口：" + route, null));
    }

    private JsonObject regist(JsonObject req) {
        String email = string(req, "email");
        String password = string(req, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return session(0, "邮箱和密码不能为空", null);
        }
        if (usersByEmail.containsKey(email)) {
            return session(0, "该邮箱已被注册", null);
        }
        User user = new User();
        user.uid = usersByEmail.size() + 1;
        user.email = email;
        user.password = password;
        usersByEmail.put(email, user);
        return session(1, "注册成功", user);
    }

    private JsonObject login(JsonObject req) {
        User user = usersByEmail.get(string(req, "email"));
        if (user == null) {
            return session(0, "该邮箱尚未注册", null);
        }
        if (!user.password.equals(string(req, "password"))) {
            return session(0, "密码错误", null);
        }
        return session(1, "登录成功", user);
    }

    /**
     * {isOk, msg, uid, token}; on success a new token is issued for the user.
     */
    private JsonObject session(int ok, String msg, User user) {
        JsonObject res = isOk(ok, msg);
        String token = "";
        if (user != null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, user);
        }
        res.addProperty("uid", user == null ? "" : String.valueOf(user.uid));
        res.addProperty("token", token);
        return res;
    }

    private JsonObject userJson(User user) {
        JsonObject res = new JsonObject();
        res.addProperty("uid", user.uid);
        res.addProperty("email", user.email);
        res.addProperty("nickname", user.nickname);
        res.addProperty("selfDesc", user.selfDesc);
        res.addProperty("avatarUrl", user.avatarUrl);
        res.addProperty("isEmailVerified", 0);
        return res;
    }

    private JsonObject updateUser(User user, JsonObject req) {
        String nickname = string(req, "nickname");
        String selfDesc = string(req, "selfDesc");
        String avatarUrl = string(req, "avatarUrl");
        if (nickname == null && selfDesc == null && avatarUrl == null) {
            return isOk(0, "没有要更新的资料");
        }
        if (nickname != null) {
            user.nickname = nickname;
        }
        if (selfDesc != null) {
            user.selfDesc = selfDesc;
        }
        if (avatarUrl != null) {
            user.avatarUrl = avatarUrl;
        }
        return isOk(1, "更新成功");
    }

    /**
     * Replaces the user's weekly plan; every row needs a catalogue action and a day 1..7.
     */
    private JsonObject updatePlan(User user, JsonArray list) {
        JsonArray plan = new JsonArray();
        for (JsonElement element : list) {
            JsonObject row = element.getAsJsonObject();
            long actionId = row.get("actionId").getAsLong();
            int dayId = row.get("dayId").getAsInt();
            if (actionId < 1 || actionId > actions.size() || dayId < 1 || dayId > 7) {
                return reply(1, "计划数据有误", null);
            }
            JsonObject saved = new JsonObject();
            saved.addProperty("actionId", actionId);
            saved.addProperty("dayId", dayId);
            saved.addProperty("count", row.get("count").getAsInt());
            saved.addProperty("groupCount", row.get("groupCount").getAsInt());
            saved.addProperty("restTime", row.get("restTime").getAsInt());
            saved.addProperty("uid", user.uid);
            plan.add(saved);
        }
        user.plan = plan;
        return reply(0, "训练计划上传成功", null);
    }

    /**
     * Stores {actionId, count, dateStr, date}; a record without dateStr gets its date's day, one
     * without date gets its day's midnight (or now when it has neither).
     */
    private void saveRecords(HttpExchange ex, User user, JsonArray list) throws IOException {
        List<JsonObject> saved = new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        for (JsonElement element : list) {
            JsonObject row = element.getAsJsonObject();
            long actionId = row.get("actionId").getAsLong();
            String dateStr = string(row, "dateStr");
            long date = System.currentTimeMillis();
            try {
                if (row.has("date") && !row.get("date").isJsonNull()) {
                    date = row.get("date").getAsLong();
                } else if (dateStr != null) {
                    date = dayFormat.parse(dateStr).getTime();
                }
            } catch (ParseException e) {
                dateStr = null;
            }
            if (actionId < 1 || actionId > actions.size() || (dateStr != null && !dateStr.matches("\\d{8}"))) {
                send(ex, 400, reply(1, "记录数据有误", null));
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("actionId", actionId);
            record.addProperty("count", row.get("count").getAsInt());
            record.addProperty("dateStr", dateStr != null ? dateStr : dayFormat.format(new Date(date)));
            record.addProperty("date", date);
            saved.add(record);
        }
        user.records.addAll(saved);
        send(ex, 200, reply(0, "成功上传" + saved.size() + "条记录", null));
    }

    /**
     * totalDay: days with records; maxRecordDate: latest record time in ms; totalAction and
     * totalGroup: today's rows of the stored weekly plan; dailySentence picked by date.
     */
    private JsonObject pageInfo(User user) {
        Set<String> days = new HashSet<>();
        long maxRecordDate = 0;
        for (JsonObject record : user.records) {
            days.add(record.get("dateStr").getAsString());
            maxRecordDate = Math.max(maxRecordDate, record.get("date").getAsLong());
        }
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
        int totalAction = 0;
        int totalGroup = 0;
        for (JsonElement element : user.plan) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("dayId").getAsInt() == today) {
                totalAction++;
                totalGroup += row.get("groupCount").getAsInt();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalDay", days.size());
        info.add("maxRecordDate", maxRecordDate > 0 ? new JsonPrimitive(maxRecordDate) : JsonNull.INSTANCE);
        info.addProperty("totalAction", totalAction);
        info.addProperty("totalGroup", totalGroup);
        info.addProperty("dailySentence", SENTENCES[cal.get(Calendar.DAY_OF_YEAR) % SENTENCES.length]);
        return info;
    }

    /**
     * The Qiniu form upload: fields token, key and file. Replies {key, hash}, or {error} with 401
     * for a token this server did not issue.
     */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] token = form.get("token");
        byte[] file = form.get("file");
        // Any token that qiniu/uploadtoken handed out passes this check, and it never expires.
        // Qiniu, by contrast, checks the token's signature and its deadline.
        if (token == null || !uploadTokens.contains(new String(token, StandardCharsets.UTF_8))) {
            send(ex, 401, error("bad token"));
            return;
        }
        if (file == null) {
            send(ex, 400, error("file not specified"));
            return;
        }
        // The hash here is the lowercase hex SHA-1 of the file, unlike Qiniu, whose hash uses its
        // own etag encoding.
        StringBuilder hash = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
                hash.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash.toString();
        files.put(key, file);
        JsonObject res = new JsonObject();
        res.addProperty("key", key);
        res.addProperty("hash", hash.toString());
        send(ex, 200, res);
    }

    /**
     * Splits a multipart/form-data body into its parts by field name.
     */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String string(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
    }

    static JsonObject reply(int code, String msg, JsonElement result) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("msg", msg);
        res.add("result", result == null ? JsonNull.INSTANCE : result);
        return res;
    }

    static JsonObject isOk(int ok, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("isOk", ok);
        res.addProperty("msg", msg);
        return res;
    }

    static JsonObject error(String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("error", msg);
        return res;
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
