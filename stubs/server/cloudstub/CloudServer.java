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

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CloudServer {
    private static final String EVENT = "hjl-hv-app", JSON = "application/json;charset=UTF-8", LOCAL = "127.0.0.1";
    /** An interned literal: the same object in every class loader (Robolectric sandboxes too). */
    private static final Object START_LOCK = "cloudstub.start.lock";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Sockets by the user id they registered as. The device state is guarded by the class's monitor. */
    private static final Map<String, Set<SocketIOClient>> CLIENTS = new ConcurrentHashMap<>();
    /** The last message the app sent for each mac, as it arrived. */
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();
    private static JsonObject data;
    private static File dataFile;

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per JVM, unless one already answers on the HTTP port. */
    public static synchronized void ensureStarted() {
        synchronized (START_LOCK) {
            if (System.getProperty("cloudstub.running") != null) return;
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(LOCAL, httpPort()), 500);
                return; // taken: another stand-in runs
            } catch (IOException free) { // start one
            }
            try {
                start();
            } catch (IOException e) {
                throw new IllegalStateException("cloudstub could not start: " + e, e);
            }
        }
    }

    /** Whether a socket has sent "register" for this user; asks the running stand-in over HTTP. */
    public static boolean registered(String userId) {
        return "true".equals(ask("registered?userId=", userId));
    }

    /** The last message (JSON) the app sent about this mac, or null; asks the running stand-in. */
    public static String lastMessage(String mac) {
        return ask("last?mac=", mac);
    }

    private static String ask(String query, String value) {
        try (InputStream in = new URL("http://" + LOCAL + ":" + httpPort() + "/cloudstub/" + query
                + URLEncoder.encode(String.valueOf(value), UTF_8)).openConnection(Proxy.NO_PROXY).getInputStream()) {
            return str(JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject(), "answer");
        } catch (IOException e) {
            return null;
        }
    }

    private static void start() throws IOException {
        dataFile = new File(System.getProperty("cloudstub.data", "stubs/server/cloud-data.json")).getAbsoluteFile();
        data = JsonParser.parseString(Files.readString(dataFile.toPath(), UTF_8)).getAsJsonObject();
        int sp = port("hjl.socket.url", "http://127.0.0.1:9207/"), hp = httpPort();
        Configuration cfg = new Configuration();
        cfg.setHostname(LOCAL);
        cfg.setPort(sp);
        cfg.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(cfg);
        io.addEventListener(EVENT, Object.class, (c, msg, ack) -> onMessage(c, msg));
        io.addDisconnectListener(c -> CLIENTS.values().forEach(s -> s.remove(c)));
        io.start();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(LOCAL, hp), 0);
            http.createContext("/", CloudServer::onHttp);
            http.start(); // requests are handled one at a time, on its dispatcher thread
        } catch (IOException e) {
            io.stop();
            throw e;
        }
        System.setProperty("cloudstub.running", "http " + hp + ", socket.io " + sp);
        log("listening on " + LOCAL + ": http " + hp + ", socket.io " + sp + ", data " + dataFile);
    }

    private static int httpPort() {
        return port("hjl.base.url", "http://127.0.0.1:9208");
    }

    private static int port(String prop, String def) {
        int p = URI.create(System.getProperty(prop, def).trim()).getPort();
        return p < 0 ? 80 : p;
    }

    private static synchronized void onMessage(SocketIOClient c, Object raw) {
        try {
            JsonObject m = JsonParser.parseString(raw instanceof String ? (String) raw : GSON.toJson(raw))
                    .getAsJsonObject();
            String intent = str(m, "intent"), mac = str(m, "mac"), uid = str(m, "userId");
            log("socket <- " + intent + " mac=" + mac + " user=" + uid);
            if (mac != null) LAST.put(mac, m.toString());
            if ("register".equals(intent)) {
                String id = uid != null ? uid : str(m, "content");
                if (id != null) CLIENTS.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(c);
                return;
            }
            JsonObject dev = device(mac);
            boolean online = dev != null && "1".equals(str(dev, "deviceStatus"));
            if (dev != null && "init".equals(intent)) {
                JsonObject d = obj("screenStatusInfo", dev.get("screenStatusInfo"),
                        "tempSensorInfo", dev.get("tempSensorInfo"), "connect", online ? "1" : "2");
                send(c, mac, uid, "init", GSON.toJson(obj("data", d)));
                if (online) send(c, mac, uid, "EnvironmentalDetector", dev.get("tempSensorInfo"));
                return;
            }
            if (!online) { // unknown or offline device
                send(c, mac, uid, "Disconnect", null);
                return;
            }
            JsonElement ce = m.get("content"); // a JSON string from the app, maybe an object, maybe none
            if (ce != null && ce.isJsonPrimitive()) ce = parse(ce.getAsString());
            JsonObject s = dev.getAsJsonObject("screenStatusInfo"),
                    in = ce != null && ce.isJsonObject() ? ce.getAsJsonObject() : obj();
            boolean open = in.has("isOpen") && in.get("isOpen").getAsBoolean(), cool = intent.equals("Cryogen");
            switch (intent) {
                case "Switch" -> s.addProperty("switchStatus", open ? "0" : "1");
                case "Cryogen", "Heating" -> {
                    s.addProperty(cool ? "cryogenStatus" : "heatingStatus", open ? "2" : "1");
                    if (open) s.addProperty(cool ? "heatingStatus" : "cryogenStatus", "1");
                }
                case "Normal" -> s.addProperty("modelStatus", "0");
                case "LJ" -> s.addProperty("modelStatus", open ? "1" : "0");
                case "JN" -> s.addProperty("modelStatus", open ? "2" : "0");
                case "SetTemp" ->
                        s.addProperty("temp", String.format(Locale.ROOT, "%.1f", in.get("temp").getAsDouble()));
                case "SoftReBoot", "ReBoot" -> { } // changes nothing, answered all the same
                default -> {
                    return;
                }
            }
            s.addProperty("ringColor", !"1".equals(str(s, "cryogenStatus")) ? "#2793ff"
                    : !"1".equals(str(s, "heatingStatus")) ? "#eb4f39" : "#7E7D7D");
            s.addProperty("updateTime", System.currentTimeMillis());
            Set<SocketIOClient> to = new HashSet<>(uid == null ? Set.of() : CLIENTS.getOrDefault(uid, Set.of()));
            to.add(c);
            for (SocketIOClient t : to) send(t, mac, uid, "ControlStatus", s);
        } catch (RuntimeException e) {
            log("socket    bad message " + raw + ": " + e);
        }
    }

    private static void send(SocketIOClient c, String mac, String uid, String intent, Object content) {
        log("socket -> " + intent + " mac=" + mac);
        c.sendEvent(EVENT, GSON.toJson(obj("mac", mac, "userId", uid, "type", "1", "intent", intent,
                "content", content)));
    }

    private static synchronized void onHttp(HttpExchange x) throws IOException {
        try (x) {
            JsonObject r;
            int code = 200;
            try {
                String path = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawQuery();
                Map<String, String> q = new HashMap<>();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0)
                        q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
                if (!path.startsWith("/cloudstub/")) log("http " + x.getRequestMethod() + " " + path + " " + q);
                String file = str(data.getAsJsonObject("version"), "file");
                if (path.equals("/download/" + file)) {
                    reply(x, 200, "application/vnd.android.package-archive",
                            Files.readAllBytes(new File(dataFile.getParentFile(), file).toPath()));
                    return;
                }
                JsonObject dev = device(q.get("mac"));
                r = switch (path) {
                    case "/hvProgramApi/login/loginApp" -> login(x);
                    case "/hvProgramApi/deviceInfoCodeLocationLink/selectByCondition" -> devices(x, q);
                    case "/hvProgramApi/deviceInfoCodeLocationLink/getPhoneByMac" ->
                            dev == null ? obj("status", "1", "msg", "设备不存在")
                                    : obj("status", "0", "data", dev.get("repairPhone"));
                    case "/hvProgramApi/version/checkUseStatus" -> version(x, q);
                    case "/cloudstub/registered" ->
                            obj("answer", "" + !CLIENTS.getOrDefault("" + q.get("userId"), Set.of()).isEmpty());
                    case "/cloudstub/last" -> obj("answer", LAST.get("" + q.get("mac")));
                    default -> null;
                };
                if (r == null) {
                    code = 404;
                    r = obj("status", "404", "msg", "not found");
                }
            } catch (RuntimeException | IOException e) {
                log("http    failed: " + e);
                code = 500;
                r = obj("status", "500", "msg", e);
            }
            reply(x, code, JSON, GSON.toJson(r).getBytes(UTF_8));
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
                    && Objects.equals(str(in.getAsJsonObject(), "pwd"), str(u, "pwd")))
                return obj("status", "0", "data", obj("id", str(u, "id")));
        }
        return obj("status", "1", "msg", "用户名或密码错误");
    }

    private static JsonObject devices(HttpExchange x, Map<String, String> q) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (data.getAsJsonArray("users").asList().stream()
                .noneMatch(u -> Objects.equals(auth, str(u.getAsJsonObject(), "id"))))
            return obj("status", "-10000", "msg", "登录已失效，请重新登录");
        String key = "2".equals(q.get("type")) ? "ownerId" : "loginCode", p = q.get("paramStr");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject(), s = d.getAsJsonObject("screenStatusInfo");
            if (p != null && p.equals(str(d, key))) list.add(obj("mac", str(d, "mac"), "location", str(d, "location"),
                    "temp", str(s, "temp"), "switchStatus", str(s, "switchStatus"),
                    "deviceStatus", str(d, "deviceStatus")));
        }
        return obj("status", "0", "data", list);
    }

    private static JsonObject version(HttpExchange x, Map<String, String> q) {
        JsonObject v = data.getAsJsonObject("version");
        String have = q.getOrDefault("versionNumber", ""), host = x.getRequestHeaders().getFirst("Host");
        if (have.matches("\\d+(\\.\\d+)?") && v.get("versionNumber").getAsDouble() <= Double.parseDouble(have))
            return obj("status", "0");
        if (host == null) host = LOCAL + ":" + x.getLocalAddress().getPort();
        return obj("status", "0", "data", obj("updateUrl", "http://" + host + "/download/" + str(v, "file"),
                "description", str(v, "description"), "useStatus", str(v, "useStatus")));
    }

    private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length); // a fixed length: sends Content-Length
        x.getResponseBody().write(body);
    }

    private static JsonObject device(String mac) {
        for (JsonElement e : data.getAsJsonArray("devices"))
            if (mac != null && mac.equalsIgnoreCase(str(e.getAsJsonObject(), "mac"))) return e.getAsJsonObject();
        return null;
    }

    /** A JSON object of key, value pairs: null values are left out, values not JSON become strings. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null)
                o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(v.toString()));
        }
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
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void log(String s) {
        System.out.println("[cloudstub] " + s);
    }
}
