// Stand-in for the app's server (test scope): answers the http/ApiService calls the app makes, in
// the {code, info} envelope, on a loopback port. Data in stubs/server/data, state in memory.
package com.solberix.sixztc.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's server, played in-process. API calls arrive under /api/ (matched without case);
 * /pages/* serves data/pages, /games/&lt;dir&gt;.zip zips data/games/&lt;dir&gt;, and any other path
 * (a page's relative nativeSendMsg call) gets a JSON echo. "{base}" in a data file becomes this
 * server's address.
 */
public class StubServer {

    /**
     * Serves HTTP on a loopback port chosen at start, from one synchronized handler that counts
     * each request, applies any refusal or forced business code set by a test, and then routes the
     * request to the API logic, a page from the data folder, a zipped game folder or a JSON echo.
     * Users load from users.json, get default fields filled in and are indexed by token; calls
     * past the first switch look the user up by the token query parameter and answer code 404 in
     * the envelope when it is unknown. game/join queues a token under "game|level" and pairs it
     * with the oldest waiting token of the same key; judgeRead then moves the pair's reader from A
     * to B, with one retry for each reader, and endPair drops both tokens. Game status and time
     * windows count minutes from the server's start, and a quit with reason QUIT bans the user for
     * one minute. Tests steer answers with refuse, answer and answerAsUsual, and read back state
     * with hits and user.
     */
    private static final File DATA = new File("stubs/server/data");
    private static final long BAN_MS = 60000;
    private static final Gson GSON = new Gson();

    /** Two queued users of one game and level; A reads first. */
    private static class Pair {
        String game;
        String a;
        String b;
        String reader = "A";
        boolean retried;
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final long startedAt = System.currentTimeMillis();
    private final JsonObject games;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> byToken = new HashMap<>();
    /** token -> "game|level", oldest first */
    private final Map<String, String> queue = new LinkedHashMap<>();
    private final Map<String, Pair> pairs = new HashMap<>();
    /** API call (lower case) -> HTTP status it is answered with; 0 closes the connection unanswered */
    private final Map<String, Integer> refused = new HashMap<>();
    /** API call (lower case) -> business code it is answered with, no info */
    private final Map<String, Integer> codes = new HashMap<>();
    /** API call (lower case) -> requests seen */
    private final Map<String, Integer> hits = new HashMap<>();

    private StubServer() throws IOException {
        games = JsonParser.parseString(read("games.json")).getAsJsonObject();
        for (JsonElement e : JsonParser.parseString(read("users.json")).getAsJsonArray()) {
            addUser(e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on an ephemeral port and points the app at it (system property sixztc.server). */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            System.setProperty("sixztc.server", s.base());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops answering; the setting keeps pointing at this machine, so no call leaves it. */
    public void stop() {
        http.stop(0);
    }

    /** From now on answers the API call (path after /api/, lower case) with this HTTP status and no body; 0 drops the connection. */
    public synchronized void refuse(String call, int status) {
        refused.put(call, status);
    }

    /** From now on answers the API call with HTTP 200 and this business code alone. */
    public synchronized void answer(String call, int code) {
        codes.put(call, code);
    }

    /** Ends every refuse and answer: each call is served as usual again. */
    public synchronized void answerAsUsual() {
        refused.clear();
        codes.clear();
    }

    /** How many requests the API call (lower case) has had. */
    public synchronized int hits(String call) {
        return hits.getOrDefault(call, 0);
    }

    /** A copy of the stored user record for a token (profile under "detail", last Account/Login body under "login"), or null. */
    public synchronized JsonObject user(String token) {
        JsonObject u = byToken.get(token);
        return u == null ? null : u.deepCopy();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = "application/json; charset=utf-8";
            byte[] out;
            String call = lower.startsWith("/api/") ? lower.substring(5) : null;
            hits.merge(String.valueOf(call), 1, Integer::sum);
            if (refused.containsKey(call)) {
                if (refused.get(call) > 0) {
                    send(ex, refused.get(call), "text/plain", utf8("refused"));
                }
                return;
            }
            if (codes.containsKey(call)) {
                out = utf8(env(codes.get(call), null).toString());
            } else if (call != null) {
                JsonObject answer = api(call, q, body);
                out = answer == null ? null : utf8(answer.toString());
            } else if (lower.startsWith("/pages/")) {
                File page = new File(DATA, path);
                boolean png = lower.endsWith(".png");
                type = png ? "image/png" : "text/html; charset=utf-8";
                out = !page.isFile() ? null : png ? Files.readAllBytes(page.toPath()) : utf8(withBase(read(path.substring(1))));
            } else if (lower.startsWith("/games/") && lower.endsWith(".zip")) {
                type = "application/zip";
                File dir = new File(DATA, path.substring(0, path.length() - 4));
                out = dir.isDirectory() ? zip(dir) : null;
            } else {
                JsonObject echo = new JsonObject();
                echo.addProperty("path", path);
                echo.add("query", GSON.toJsonTree(q));
                echo.addProperty("body", body);
                out = utf8(env(200, echo).toString());
            }
            if (out == null) {
                send(ex, 404, "text/plain", utf8("not found"));
            } else {
                send(ex, 200, type, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", utf8(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** One ApiService call (path after /api/, lower case); null for a call the app never makes. */
    private JsonObject api(String call, Map<String, String> q, String body) throws IOException {
        switch (call) {
            case "account/gettoken":
                return env(200, obj("token", userFor("wx:" + q.get("wxcode"), "微信用户" + (users.size() + 1)).get("token").getAsString()));
            case "account/gettokenzd": {
                JsonObject u = userFor("zd:" + q.get("uuid"), q.get("username"));
                u.addProperty("headurl", q.get("headurl"));
                return env(200, obj("token", u.get("token").getAsString()));
            }
            case "game/getusermenus":
                return env(200, JsonParser.parseString(withBase(read("menus.json"))));
            case "version/getversioninfo":
                return env(200, JsonParser.parseString(withBase(read("versions.json"))));
            case "user/getranks":
                return env(200, ranks(Integer.parseInt(q.get("start")), Integer.parseInt(q.get("count"))));
            default:
                break;
        }
        String token = q.get("token");
        JsonObject u = token == null ? null : byToken.get(token);
        if (u == null) {
            return env(404, null);
        }
        Pair pair = pairs.get(token);
        switch (call) {
            case "account/login":
                if (!body.isEmpty()) {
                    u.add("login", JsonParser.parseString(body));
                }
                return env(200, new JsonObject());
            case "account/logout":
                byToken.remove(token);
                u.remove("token");
                return env(200, new JsonObject());
            case "account/getinfo": {
                JsonObject info = new JsonObject();
                info.add("datastatus", u.get("datastatus"));
                info.add("wy_acc_id", u.get("wy_acc_id"));
                info.add("wy_token", u.get("wy_token"));
                return env(200, info);
            }
            case "user/getdetail":
                return env(200, u.getAsJsonObject("detail"));
            case "user/updatedetail": {
                JsonObject detail = u.getAsJsonObject("detail");
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    detail.add(e.getKey(), e.getValue());
                }
                u.addProperty("datastatus", 1);
                return env(200, new JsonObject());
            }
            case "user/getuserrank": {
                JsonObject info = new JsonObject();
                info.add("point", u.get("point"));
                info.addProperty("raking", rankedUsers().indexOf(u) + 1);
                info.add("total", u.get("total"));
                return env(200, info);
            }
            case "game/getgameinfo":
                return gameInfo(u, pair, q.get("gamecode"));
            case "game/join":
                return join(u, pair, q.get("gamecode"), q.get("level"));
            case "game/getpairresult":
                return pairResult(token, pair);
            case "game/cancel":
                if (pair != null) {
                    return env(605, null);
                }
                queue.remove(token);
                return env(200, new JsonObject());
            case "game/quit":
                if ("QUIT".equals(q.get("reason"))) {
                    u.addProperty("banuntil", System.currentTimeMillis() + BAN_MS);
                }
                queue.remove(token);
                endPair(pair);
                return env(200, new JsonObject());
            case "game/submitchannelid":
                u.addProperty("channelid", q.get("channelid"));
                return env(200, new JsonObject());
            case "commtest/getinitinfo":
                return env(200, obj("textid", random.nextInt(games.get("textcount").getAsInt())));
            case "commtest/timeout":
                endPair(pair);
                return env(200, new JsonObject());
            case "commtest/judgeread":
                return judgeRead(pair, q.get("selection"));
            default:
                return null;
        }
    }

    private JsonObject gameInfo(JsonObject u, Pair pair, String code) {
        if (pair != null) {
            return env(607, null);
        }
        JsonObject g = game(code);
        if (g == null) {
            return env(606, obj("message", "游戏不存在或已下架"));
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        JsonObject info = new JsonObject();
        info.addProperty("ban", (banLeft(u) + 999) / 1000);
        info.addProperty("status", status(g));
        info.addProperty("start", df.format(new Date(at(g, "startmin"))));
        info.addProperty("end", df.format(new Date(at(g, "endmin"))));
        info.addProperty("systime", df.format(new Date()));
        info.add("userlevel", u.get("userlevel"));
        info.add("levels", g.get("levels"));
        return env(200, info);
    }

    private JsonObject join(JsonObject u, Pair pair, String code, String level) {
        JsonObject g = game(code);
        if (g == null || status(g) != 2) {
            return env(601, null);
        }
        if (banLeft(u) > 0) {
            return env(422, null);
        }
        String token = u.get("token").getAsString();
        if (pair == null) {
            queue.remove(token);
            String key = code + "|" + level;
            String waiting = null;
            for (Map.Entry<String, String> e : queue.entrySet()) {
                if (e.getValue().equals(key)) {
                    waiting = e.getKey();
                    break;
                }
            }
            if (waiting == null) {
                queue.put(token, key);
            } else {
                queue.remove(waiting);
                Pair p = new Pair();
                p.game = code;
                p.a = waiting;
                p.b = token;
                pairs.put(waiting, p);
                pairs.put(token, p);
            }
        }
        JsonObject info = new JsonObject();
        info.add("waitinfo", games.get("waitinfo"));
        info.add("ti", games.get("ti"));
        info.add("tips", games.get("tips"));
        return env(200, info);
    }

    private JsonObject pairResult(String token, Pair pair) {
        if (pair == null) {
            return queue.containsKey(token) ? env(200, obj("result", 0)) : env(602, null);
        }
        JsonObject other = byToken.get(token.equals(pair.a) ? pair.b : pair.a);
        JsonObject o = new JsonObject();
        o.add("acc_id", other == null ? null : other.get("wy_acc_id"));
        o.add("nickname", other == null ? null : other.getAsJsonObject("detail").get("nickname"));
        JsonArray others = new JsonArray();
        others.add(o);
        JsonObject info = obj("result", 1);
        info.add("commtest", game(pair.game).get("commtest"));
        info.addProperty("role", token.equals(pair.a) ? "A" : "B");
        info.add("other", others);
        return env(200, info);
    }

    /**
     * The listener's verdict on the reader: 1 heard, 2 not heard, 3 no answer. A reads first,
     * then B; each reader gets one more try.
     */
    private JsonObject judgeRead(Pair pair, String selection) {
        JsonObject info = new JsonObject();
        if ("3".equals(selection)) {
            info.addProperty("nextstate", "T_O");
            info.addProperty("reason", "UNSELECTED");
            endPair(pair);
            return env(200, info);
        }
        if (pair == null) {
            return env(602, null);
        }
        if ("1".equals(selection) && "A".equals(pair.reader)) {
            pair.reader = "B";
            pair.retried = false;
            info.addProperty("nextstate", "T_R_B");
        } else if ("1".equals(selection)) {
            info.addProperty("nextstate", "T_F");
            endPair(pair);
        } else if (!pair.retried) {
            pair.retried = true;
            info.addProperty("nextstate", "T_R_" + pair.reader);
        } else {
            info.addProperty("nextstate", "T_O");
            info.addProperty("reason", "MUFFLED");
            endPair(pair);
        }
        return env(200, info);
    }

    private void endPair(Pair pair) {
        if (pair != null) {
            pairs.remove(pair.a);
            pairs.remove(pair.b);
        }
    }

    private JsonArray ranks(int start, int count) {
        List<JsonObject> ranked = rankedUsers();
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 1) - 1; i < ranked.size() && i < start - 1 + count; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("raking", i + 1);
            r.add("nickname", ranked.get(i).getAsJsonObject("detail").get("nickname"));
            r.add("point", ranked.get(i).get("point"));
            list.add(r);
        }
        return list;
    }

    private List<JsonObject> rankedUsers() {
        List<JsonObject> ranked = new ArrayList<>(users);
        Collections.sort(ranked, (x, y) -> Integer.compare(y.get("point").getAsInt(), x.get("point").getAsInt()));
        return ranked;
    }

    /** The user signed in under key ("wx:code" or "zd:uuid"), created if new; a fresh token if it has none. */
    private JsonObject userFor(String key, String nickname) {
        for (JsonObject u : users) {
            if (key.equals(u.has("key") ? u.get("key").getAsString() : null)) {
                if (!u.has("token")) {
                    u.addProperty("token", newToken());
                    byToken.put(u.get("token").getAsString(), u);
                }
                return u;
            }
        }
        JsonObject u = new JsonObject();
        u.addProperty("key", key);
        u.addProperty("token", newToken());
        u.add("detail", obj("nickname", nickname == null ? "用户" + (users.size() + 1) : nickname));
        return addUser(u);
    }

    /** Stores a user, filling in what the record leaves out. */
    private JsonObject addUser(JsonObject u) {
        int n = users.size() + 1;
        defaults(u, "wy_acc_id", "acc" + n);
        defaults(u, "wy_token", "wy" + newToken());
        defaults(u, "datastatus", 0);
        defaults(u, "point", 0);
        defaults(u, "total", 0);
        defaults(u, "userlevel", 1);
        if (!u.has("detail")) {
            u.add("detail", obj("nickname", "用户" + n));
        }
        users.add(u);
        if (u.has("token")) {
            byToken.put(u.get("token").getAsString(), u);
        }
        return u;
    }

    private static void defaults(JsonObject o, String key, Object value) {
        if (!o.has(key)) {
            o.add(key, GSON.toJsonTree(value));
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject game(String code) {
        for (JsonElement e : games.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 1 before the start, 2 running, 3 ended; start and end are minutes from the server's start. */
    private int status(JsonObject g) {
        long now = System.currentTimeMillis();
        return now < at(g, "startmin") ? 1 : now < at(g, "endmin") ? 2 : 3;
    }

    private long at(JsonObject g, String minutes) {
        return startedAt + g.get(minutes).getAsLong() * 60000;
    }

    private static long banLeft(JsonObject u) {
        return u.has("banuntil") ? Math.max(0, u.get("banuntil").getAsLong() - System.currentTimeMillis()) : 0;
    }

    private static JsonObject env(int code, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (info != null) {
            o.add("info", info);
        }
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    private String withBase(String text) {
        return text.replace("{base}", base());
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The game folder as a zip, its files at the top level (the app unzips into game/&lt;dir&gt;). */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            q.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
