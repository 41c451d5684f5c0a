// Stand-in for the vendor's cloud server, for running and testing the app here: the HTTP API (JDK
// HttpServer) and the Socket.IO device channel (netty-socketio) on 127.0.0.1, with state loaded from
// cloud-data.json and kept in memory. It commands no real devices.
package cloudstub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CloudServer {
    private static final String EVENT = "hjl-hv-app", JSON = "application/json;charset=UTF-8";
    /** An interned literal, so the same object in every class loader (Robolectric sandboxes too). */
    private static final Object START_LOCK = "cloudstub.start.lock";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> CONTROLS =
            Set.of("Switch", "Cryogen", "Heating", "Normal", "LJ", "JN", "SetTemp", "SoftReBoot", "ReBoot");
    private static final Map<String, Set<SocketIOClient>> CLIENTS = new ConcurrentHashMap<>();
    private static JsonObject data;
    private static File dataFile;

    private CloudServer() {
    }

    public static void main(String[] args) throws Exception {
        synchronized (START_LOCK) {
            start();
        }
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per JVM, unless one already answers on the HTTP port. */
    public static synchronized void ensureStarted() {
        synchronized (START_LOCK) {
            if (System.getProperty("cloudstub.running") != null || inUse(port("hjl.base.url", "http://127.0.0.1:9208"))) return;
            try {
                start();
            } catch (IOException e) {
                throw new IllegalStateException("cloudstub could not start: " + e, e);
            }
        }
    }

    /** Whether a socket has sent "register" for this user: asks the running stand-in over HTTP. */
    public static boolean registered(String userId) {
        try (InputStream in = new URL("http://127.0.0.1:" + port("hjl.base.url", "http://127.0.0.1:9208")
                + "/cloudstub/registered?userId=" + URLEncoder.encode(String.valueOf(userId), UTF_8))
                .openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new String(in.readAllBytes(), UTF_8).contains("\"msg\":\"true\"");
        } catch (IOException e) {
            return false;
        }
    }

    private static void start() throws IOException {
        dataFile = new File(System.getProperty("cloudstub.data", "stubs/server/cloud-data.json")).getAbsoluteFile();
        data = JsonParser.parseString(Files.readString(dataFile.toPath(), UTF_8)).getAsJsonObject();
        int sp = port("hjl.socket.url", "http://127.0.0.1:9207/"), hp = port("hjl.base.url", "http://127.0.0.1:9208");
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(sp);
        cfg.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(cfg);
        io.addEventListener(EVENT, Object.class, (c, msg, ack) -> onMessage(c, msg));
        io.addDisconnectListener(c -> CLIENTS.values().forEach(s -> s.remove(c)));
        io.start();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), hp), 0);
        } catch (IOException e) {
            io.stop();
            throw e;
        }
        http.createContext("/", CloudServer::onHttp);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloudstub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.setProperty("cloudstub.running", "http " + hp + ", socket.io " + sp);
        log("listening on 127.0.0.1: http " + hp + ", socket.io " + sp + ", data " + dataFile);
    }

    private static int port(String prop, String def) {
        int p = URI.create(System.getProperty(prop, def).trim()).getPort();
        return p < 0 ? 80 : p;
    }

    private static boolean inUse(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void onMessage(SocketIOClient c, Object raw) {
        try {
            JsonObject m = JsonParser.parseString(raw instanceof String ? (String) raw : GSON.toJson(raw)).getAsJsonObject();
            String intent = str(m, "intent"), mac = str(m, "mac"), uid = str(m, "userId");
            log("socket <- " + intent + " mac=" + mac + " user=" + uid);
            if ("register".equals(intent)) {
                String id = uid != null ? uid : str(m, "content");
                if (id != null) CLIENTS.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(c);
                return;
            }
            synchronized (CLIENTS) {
                JsonObject dev = device(mac);
                boolean online = dev != null && "1".equals(str(dev, "deviceStatus"));
                if ("init".equals(intent) && dev != null) {
                    JsonObject d = new JsonObject(), w = new JsonObject();
                    d.add("screenStatusInfo", dev.get("screenStatusInfo").deepCopy());
                    d.add("tempSensorInfo", dev.get("tempSensorInfo").deepCopy());
                    d.addProperty("connect", online ? "1" : "2");
                    w.add("data", d);
                    send(c, mac, uid, "init", new JsonPrimitive(GSON.toJson(w)));
                    if (online) send(c, mac, uid, "EnvironmentalDetector", dev.get("tempSensorInfo").deepCopy());
                    return;
                }
                if (!"init".equals(intent) && !CONTROLS.contains(intent)) return;
                if (!online) { // unknown or offline device
                    send(c, mac, uid, "Disconnect", null);
                    return;
                }
                JsonObject s = dev.getAsJsonObject("screenStatusInfo"), in = content(m);
                boolean open = in.has("isOpen") && in.get("isOpen").getAsBoolean();
                switch (intent) {
                    case "Switch" -> s.addProperty("switchStatus", open ? "0" : "1");
                    case "Cryogen" -> {
                        s.addProperty("cryogenStatus", open ? "2" : "1");
                        if (open) s.addProperty("heatingStatus", "1");
                    }
                    case "Heating" -> {
                        s.addProperty("heatingStatus", open ? "2" : "1");
                        if (open) s.addProperty("cryogenStatus", "1");
                    }
                    case "Normal" -> s.addProperty("modelStatus", "0");
                    case "LJ" -> s.addProperty("modelStatus", open ? "1" : "0");
                    case "JN" -> s.addProperty("modelStatus", open ? "2" : "0");
                    case "SetTemp" -> s.addProperty("temp", String.format(Locale.ROOT, "%.1f", in.get("temp").getAsDouble()));
                    default -> { } // a reboot changes nothing but is still answered
                }
                s.addProperty("ringColor", !"1".equals(str(s, "cryogenStatus")) ? "#2793ff"
                        : !"1".equals(str(s, "heatingStatus")) ? "#eb4f39" : "#7E7D7D");
                s.addProperty("updateTime", System.currentTimeMillis());
                Set<SocketIOClient> to = new HashSet<>(uid == null ? Set.of() : CLIENTS.getOrDefault(uid, Set.of()));
                to.add(c);
                for (SocketIOClient t : to) send(t, mac, uid, "ControlStatus", s.deepCopy());
            }
        } catch (RuntimeException e) {
            log("socket    bad message " + raw + ": " + e);
        }
    }

    private static void send(SocketIOClient c, String mac, String uid, String intent, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("mac", mac);
        o.addProperty("userId", uid);
        o.addProperty("type", "1");
        o.addProperty("intent", intent);
        if (content != null) o.add("content", content);
        log("socket -> " + intent + " mac=" + mac);
        c.sendEvent(EVENT, GSON.toJson(o));
    }

    /** A message's content as an object: it comes as a JSON string, an object or not at all. */
    private static JsonObject content(JsonObject m) {
        JsonElement e = m.get("content");
        if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void onHttp(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), file = str(data.getAsJsonObject("version"), "file");
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            if (!path.startsWith("/cloudstub/")) log("http " + x.getRequestMethod() + " " + path + " " + q);
            if (path.equals("/download/" + file)) {
                reply(x, 200, "application/vnd.android.package-archive",
                        Files.readAllBytes(new File(dataFile.getParentFile(), file).toPath()));
                return;
            }
            JsonObject r;
            synchronized (CLIENTS) {
                r = switch (path) {
                    case "/hvProgramApi/login/loginApp" -> login(x);
                    case "/hvProgramApi/deviceInfoCodeLocationLink/selectByCondition" -> devices(x, q);
                    case "/hvProgramApi/deviceInfoCodeLocationLink/getPhoneByMac" -> {
                        JsonObject dev = device(q.get("mac"));
                        yield dev == null ? fail("1", "设备不存在") : ok(dev.get("repairPhone"));
                    }
                    case "/hvProgramApi/version/checkUseStatus" -> version(x, q);
                    case "/cloudstub/registered" -> {
                        Set<SocketIOClient> s = CLIENTS.get(String.valueOf(q.get("userId")));
                        yield fail("0", String.valueOf(s != null && !s.isEmpty()));
                    }
                    default -> null;
                };
            }
            reply(x, r == null ? 404 : 200, JSON, GSON.toJson(r == null ? fail("404", "not found") : r).getBytes(UTF_8));
        } catch (RuntimeException | IOException e) {
            log("http    failed: " + e);
            reply(x, 500, JSON, GSON.toJson(fail("500", String.valueOf(e))).getBytes(UTF_8));
        } finally {
            x.close();
        }
    }

    /**
     * The JSON {userName, pwd} is taken from wherever it sits in the body: raw (xUtils 3.8.5 sends
     * it so, as application/json), URL-encoded, or in a multipart part.
     */
    private static JsonObject login(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        if (String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).contains("urlencoded"))
            body = URLDecoder.decode(body, UTF_8);
        int a = body.indexOf('{'), z = body.lastIndexOf('}');
        JsonElement in = a >= 0 && z > a ? parse(body.substring(a, z + 1)) : null;
        if (in != null && in.isJsonObject()) for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (Objects.equals(str(in.getAsJsonObject(), "userName"), str(u, "userName"))
                    && Objects.equals(str(in.getAsJsonObject(), "pwd"), str(u, "pwd"))) {
                JsonObject d = new JsonObject();
                d.addProperty("id", str(u, "id"));
                return ok(d);
            }
        }
        return fail("1", "用户名或密码错误");
    }

    private static JsonObject devices(HttpExchange x, Map<String, String> q) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("users")) known |= Objects.equals(auth, str(e.getAsJsonObject(), "id"));
        if (!known) return fail("-10000", "登录已失效，请重新登录");
        String key = "2".equals(q.get("type")) ? "ownerId" : "loginCode", p = q.get("paramStr");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject(), s = d.getAsJsonObject("screenStatusInfo"), o = new JsonObject();
            if (p == null || !p.equals(str(d, key))) continue;
            for (String k : List.of("mac", "location", "deviceStatus")) o.addProperty(k, str(d, k));
            for (String k : List.of("temp", "switchStatus")) o.addProperty(k, str(s, k));
            list.add(o);
        }
        return ok(list);
    }

    private static JsonObject version(HttpExchange x, Map<String, String> q) {
        JsonObject v = data.getAsJsonObject("version"), d = new JsonObject();
        double have;
        try {
            have = Double.parseDouble(q.getOrDefault("versionNumber", "0"));
        } catch (NumberFormatException e) {
            have = 0;
        }
        if (v.get("versionNumber").getAsDouble() <= have) return ok(null);
        String host = x.getRequestHeaders().getFirst("Host");
        d.addProperty("updateUrl", "http://" + (host != null ? host : x.getLocalAddress().getHostString() + ":"
                + x.getLocalAddress().getPort()) + "/download/" + str(v, "file"));
        d.addProperty("description", str(v, "description"));
        d.addProperty("useStatus", str(v, "useStatus"));
        return ok(d);
    }

    private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length); // fixed length: sends Content-Length
        x.getResponseBody().write(body);
    }

    private static JsonObject device(String mac) {
        for (JsonElement e : data.getAsJsonArray("devices"))
            if (mac != null && mac.equalsIgnoreCase(str(e.getAsJsonObject(), "mac"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        if (d != null) o.add("data", d);
        return o;
    }

    private static JsonObject fail(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonElement parse(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static void log(String s) {
        System.out.println("[cloudstub] " + s);
    }
}
