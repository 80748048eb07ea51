/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls (api/BaseUrl, the screens' requests, ws/JWebSocketClientService). In memory: an HTTP API on
 * the JDK's HttpServer and the hub on Java-WebSocket. Endpoints are added per area (see LoginApi).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One endpoint: returns the answer (see ok/fail); throws Fail for a state-0 answer. */
    interface Api {
        Object call(Req r) throws Exception;
    }

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        Fail(String error) {
            super(error);
        }
    }

    /** A call's parameters (query, JSON or form body; all as text) and the path segment after the route, if any. */
    static final class Req {
        final Map<String, String> p;
        final String seg;

        Req(Map<String, String> p, String seg) {
            this.p = p;
            this.seg = seg;
        }

        String get(String k) {
            return p.get(k);
        }

        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Fail("缺少参数 " + k);
            return v;
        }

    }

    final Store store = new Store();
    private final Map<String, Api> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private Hub hub;

    public static BackendServer start(int port) throws Exception {
        return start(port, 0);
    }

    public static BackendServer start(int httpPort, int hubPort) throws Exception {
        BackendServer s = new BackendServer();
        s.store.loadDepartments(Path.of("stubs/server/departments.txt"));
        LoginApi.register(s);
        ProfileApi.register(s);
        ContactApi.register(s);
        DeptApi.register(s);
        DutyApi.register(s);
        ChatApi.register(s);
        try {
            s.hub = new Hub(s, hubPort);
            CallApi.register(s, s.hub);
            RecordApi.register(s);
            s.hub.startAndWait();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            s.http.createContext("/", s::handle);
            s.pool = Executors.newCachedThreadPool();
            s.http.setExecutor(s.pool);
            s.http.start();
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + hub.getPort() + "/ccHub";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (hub != null) hub.shutdown();
    }

    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phoneOf(phone));
        }
    }

    /** Makes two signed-up users each other's contacts. */
    public void makeContacts(String phone, String otherPhone) {
        synchronized (store) {
            Store.User a = store.byPhone.get(phoneOf(phone)), b = store.byPhone.get(phoneOf(otherPhone));
            a.contacts.add(b.id);
            b.contacts.add(a.id);
        }
    }

    public boolean isOnline(long userid) {
        return hub.isOnline(userid);
    }

    /** The last message of two users' one-to-one room (its JSON), or null. */
    public String lastMessage(long a, long b) {
        synchronized (store) {
            Store.ChatRoom room = store.findRoom(a, b);
            return room == null || room.msgs.isEmpty() ? null : room.msgs.get(room.msgs.size() - 1).toString();
        }
    }

    public void sendTo(long userid, String target, Object argument) {
        hub.sendTo(userid, target, argument);
    }

    /** Stands in for the reporter's program: a report call into the department; returns its room id. */
    public String placeCall(long bumenid, String reporter, String address, double lat, double lng) {
        return placeCall(bumenid, reporter, "", address, lat, lng);
    }

    /** The same, from a reporter whose phone the record keeps. */
    public String placeCall(long bumenid, String reporter, String phone, String address, double lat, double lng) {
        synchronized (store) {
            return CallApi.placeCall(this, bumenid, reporter, phone, address, lat, lng);
        }
    }

    /** The record of a report call's room. */
    public Map<String, Object> record(String roomid) {
        synchronized (store) {
            return CallApi.record(store.rooms.get(roomid));
        }
    }

    /** Moves a record's start back by this many seconds, as if the call came in then. */
    public void backdate(String roomid, long seconds) {
        synchronized (store) {
            RecordApi.backdate(store.rooms.get(roomid), seconds);
        }
    }

    /** Puts the user of this phone into the department. */
    public void joinDepartment(String phone, long bumenid) {
        synchronized (store) {
            store.userForPhone(phoneOf(phone)).bumenid = bumenid;
        }
    }

    /** Makes two departments collaborate. */
    public void cooperate(long bumenid, long other) {
        synchronized (store) {
            store.depts.get(bumenid).partners.add(other);
            store.depts.get(other).partners.add(bumenid);
        }
    }

    /** A duty shift of the department: these users are on duty from start to end (epoch seconds). */
    public void addShift(long bumenid, long start, long end, Long... members) {
        synchronized (store) {
            Store.Shift f = new Store.Shift();
            f.bumenid = bumenid;
            f.start = start;
            f.end = end;
            f.members.addAll(List.of(members));
            store.shifts.add(f);
        }
    }

    void route(String path, Api api) {
        routes.put(path, api);
    }

    /** Stands in for the SMS gateway. */
    void sms(long phone, String code) {
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** The user named by the userid parameter, after checking key = md5(token + stamp). */
    Store.User user(Req r) {
        String id = r.need("userid").trim();
        Store.User u = id.matches("\\d{1,18}") ? store.users.get(Long.valueOf(id)) : null;
        if (u == null) throw new Fail("用户不存在");
        checkKey(r, u.token);
        return u;
    }

    static void checkKey(Req r, String secret) {
        if (!md5(secret + r.need("stamp")).equalsIgnoreCase(r.need("key"))) throw new Fail("密钥校验失败");
    }

    static long phoneOf(String s) {
        if (s == null || !s.trim().matches("1\\d{10}")) throw new Fail("手机号格式错误");
        return Long.parseLong(s.trim());
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return obj("state", 1, "error", "", "data", data);
    }

    static Map<String, Object> fail(String error) {
        return obj("state", 0, "error", error, "data", null);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) {
        Object answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] file;
            synchronized (store) {
                file = store.files.get(path);
            }
            if (file != null) {
                send(ex, 200, "image/jpeg", file);
                return;
            }
            Api api = routes.get(path);
            String seg = null;
            int i = path.lastIndexOf('/');
            if (api == null && i > 0 && (api = routes.get(path.substring(0, i))) != null) seg = path.substring(i + 1);
            if (api == null) {
                status = 404;
                throw new Fail("接口不存在");
            }
            Req r = new Req(params(ex), seg);
            synchronized (store) {
                answer = api.call(r);
            }
        } catch (Fail f) {
            answer = fail(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = fail("服务器错误");
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) {
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, b.length);
            out.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonObject o;
            try {
                o = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("参数格式错误");
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int hubPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        BackendServer s = start(httpPort, hubPort);
        System.out.println("HTTP " + s.httpUrl());
        System.out.println("Hub  " + s.wsUrl());
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                CallApi.console(s, line);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
