// Stand-in for the app's backend (URL_API and URL_API_BOOKING): a small working JDK HttpServer with state seeded from data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server. Routing is by route key = request path without the leading "/" and without a leading "api/":
 * {@code /api/sales/login} is "sales/login", {@code /api/customer/getprivilege} is "customer/getprivilege",
 * {@code /booking/getmenu} is "booking/getmenu", {@code /slack} is "slack".
 *
 * <p>Extension point: an area is a class implementing {@link Area}; its {@code register(Backend b)} calls
 * {@code b.route("kol/getevent", req -> ...)} for each endpoint and may seed its own state
 * ({@code b.state()}, {@code b.loadData("data-kol.json")}). Areas named in {@link #AREAS} are found by reflection
 * (public no-arg constructor), so adding e.g. {@code backend.KolApi} needs no edit here; others can be added
 * with {@link #addArea} before {@link #start}.
 *
 * <p>A handler gets a {@link Req} and returns a JsonObject (sent as JSON with "result" moved to the first key),
 * or {@link Raw} for other content; throwing {@link Json.Reply} sends its JSON (the auth helpers use this).
 * Values containing "{host}" are expanded to http://127.0.0.1:&lt;port&gt; in every JSON answer.
 */
public class Backend {

    public interface Handler { Object handle(Req req) throws Exception; }

    public interface Area { void register(Backend b) throws Exception; }

    /** Raw (non-JSON) answer of a handler. */
    public static class Raw {
        final String type; final byte[] body; final int status;
        public Raw(String type, byte[] body) { this(200, type, body); }
        public Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        public static Raw text(String type, String s) { return new Raw(type, s.getBytes(StandardCharsets.UTF_8)); }
    }

    /** Area classes looked up by name at start (missing ones are skipped). */
    public static final String[] AREAS = {"backend.CoreApi", "backend.SalesApi", "backend.CustomerApi",
            "backend.ScanApi", "backend.KolApi", "backend.BookingApi"};
    private static final List<Area> extraAreas = new ArrayList<>();

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final JsonObject state;
    private final Auth auth = new Auth();
    private final File uploadDir;
    private HttpServer server;
    private java.util.concurrent.ExecutorService pool;

    private Backend(JsonObject state) throws IOException {
        this.state = state;
        this.uploadDir = Files.createTempDirectory("backend-files").toFile();
        this.uploadDir.deleteOnExit();
    }

    /** Adds an area not listed in AREAS; call before start(). */
    public static synchronized void addArea(Area a) { extraAreas.add(a); }

    /** Starts on 127.0.0.1:port (0 = a free port) with state from data.json. */
    public static Backend start(int port) throws Exception {
        Backend b = new Backend(loadData("data.json"));
        for (String name : AREAS) {
            Class<?> c;
            try { c = Class.forName(name); } catch (ClassNotFoundException e) { continue; }
            ((Area) c.getDeclaredConstructor().newInstance()).register(b);
        }
        synchronized (Backend.class) { for (Area a : extraAreas) a.register(b); }
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::serve);
        b.server.setExecutor(b.pool = Executors.newCachedThreadPool());
        b.server.start();
        log("listening on " + b.baseUrl() + " and " + b.bookingUrl() + " (" + b.routes.size() + " routes)");
        return b;
    }

    public void stop() { if (server != null) server.stop(0); if (pool != null) pool.shutdownNow(); }

    public int port() { return server.getAddress().getPort(); }
    public String host() { return "http://127.0.0.1:" + port(); }
    /** URL_API: the app appends "sales/", "customer/", "cobranding/", "kol/". */
    public String baseUrl() { return host() + "/api/"; }
    /** URL_API_BOOKING: the app appends "getmenu", "getseries", ... */
    public String bookingUrl() { return host() + "/booking/"; }

    /** Registers (or replaces) the handler of a route key such as "sales/login" or "booking/getmenu". */
    public Backend route(String key, Handler h) { routes.put(key, h); return this; }
    public boolean hasRoute(String key) { return routes.containsKey(key); }

    /** The live state: data.json's top-level keys ("sales_users", "customers", ...); areas may add their own. */
    public JsonObject state() { return state; }
    /** The array under key in the state (created empty when absent). */
    public JsonArray list(String key) {
        if (!state.has(key) || !state.get(key).isJsonArray()) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }
    public Auth auth() { return auth; }
    public File uploadDir() { return uploadDir; }
    /** URL under which a file of uploadDir() is served. */
    public String fileUrl(File f) { return host() + "/files/" + f.getName(); }

    /** Reads a JSON file: system property backend.<name> / class path backend/<name> / stubs/backend/<name>. */
    public static JsonObject loadData(String name) throws IOException {
        String prop = System.getProperty("backend." + name);
        if (prop != null) return parse(Files.newInputStream(new File(prop).toPath()));
        InputStream in = Backend.class.getResourceAsStream("/backend/" + name);
        if (in != null) return parse(in);
        List<File> tries = new ArrayList<>();
        tries.add(new File(System.getProperty("user.dir"), "stubs/backend/" + name));
        try {
            File d = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParentFile()) tries.add(new File(d, "stubs/backend/" + name));
        } catch (Exception ignored) { }
        for (File f : tries) if (f.isFile()) return parse(Files.newInputStream(f.toPath()));
        throw new IOException("backend data file not found: " + name + " (tried " + tries + ")");
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return new JsonParser().parse(r).getAsJsonObject(); }
    }

    /** Merges another data file's top-level keys into the state (arrays are appended). */
    public void mergeData(String name) throws IOException {
        for (Map.Entry<String, JsonElement> e : loadData(name).entrySet()) {
            if (e.getValue().isJsonArray() && state.has(e.getKey()) && state.get(e.getKey()).isJsonArray())
                state.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
            else state.add(e.getKey(), e.getValue());
        }
    }

    public static void log(String s) { System.out.println("[backend] " + s); }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.replaceFirst("^/+", "").replaceFirst("^api/", "").replaceFirst("/+$", "");
        Object out;
        try {
            if (key.startsWith("files/")) out = serveFile(key.substring(6));
            else if (key.startsWith("img/")) out = new Raw("image/png", Images.png(key.substring(4)));
            else {
                Handler h = routes.get(key);
                Req req = new Req(this, ex, key);
                if (h == null) {
                    log(ex.getRequestMethod() + " " + path + " -> no such endpoint");
                    out = Json.reply(Json.ERROR, "404", "Unknown endpoint: " + key);
                } else {
                    try { synchronized (this) { out = h.handle(req); } }
                    catch (Json.Reply r) { out = r.body; }
                    if (out instanceof JsonObject) {
                        JsonObject o = (JsonObject) out;
                        log(ex.getRequestMethod() + " " + key + " " + req.summary() + " -> " + Json.str(o, "result") + " " + Json.str(o, "code"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            out = Json.reply(Json.ERROR, "500", "Server error: " + e);
        }
        Raw raw;
        if (out instanceof Raw) raw = (Raw) out;
        else {
            String json = GSON.toJson(out instanceof JsonObject ? Json.resultFirst((JsonObject) out) : (JsonElement) out);
            raw = Raw.text("application/json; charset=utf-8", json.replace("{host}", host()));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(raw.body); }
    }

    private Object serveFile(String name) throws IOException {
        File f = new File(uploadDir, new File(name).getName());
        if (!f.isFile()) return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String t = Files.probeContentType(f.toPath());
        return new Raw(t == null ? "application/octet-stream" : t, Files.readAllBytes(f.toPath()));
    }

    /**
     * Writes the Firestore stand-in's store file {"AndroidConfigs": {"CheckProduction": {...}}} (other documents in
     * an existing file are kept): URLs point at this server, version "1.0.0", every menu on (1, read back as Long), timeouts as strings;
     * overrides replace single fields (Boolean, String or Number values).
     */
    public void writeFirestoreConfig(File storeFile, Map<String, ?> overrides) throws IOException {
        JsonObject root = storeFile.isFile() ? parse(Files.newInputStream(storeFile.toPath())) : new JsonObject();
        if (!root.has("AndroidConfigs")) root.add("AndroidConfigs", new JsonObject());
        JsonObject doc = new JsonObject();
        doc.addProperty("isAlertText", "The service is closed for maintenance. Please try again later.");
        doc.addProperty("isDialogAlert", false);
        doc.addProperty("isForceAlertText", "A new version of the app is available. Please update.");
        doc.addProperty("isForceUpdate", false);
        doc.addProperty("isShowMenu", true);
        for (String k : Arrays.asList("isShowMenuPrivilege", "isShowMenuBooking", "isShowMenuCoBranding",
                "isShowMenuKolFgfMedia", "isShowMenuKolRewardEvent")) doc.addProperty(k, 1);
        doc.addProperty("isShowMenuKolAlert", "This KOL menu is not open yet.");
        doc.addProperty("isShowMenuPrivilegeAlert", "The privilege menu is not open yet.");
        doc.addProperty("isShowMenuBookingAlert", "The booking menu is not open yet.");
        doc.addProperty("isShowMenuCoBrandingAlert", "The co-branding menu is not open yet.");
        doc.addProperty("urlApi", baseUrl());
        doc.addProperty("urlApiBooking", bookingUrl());
        doc.addProperty("urlDownload", host() + "/download");
        doc.addProperty("urlSlackHook", host() + "/slack");
        doc.addProperty("version", "1.0.0");
        doc.addProperty("zPagingCount", "10");
        doc.addProperty("zTimeSalesVerify", "15");
        doc.addProperty("zTimeoutAlertReq", "10000");
        doc.addProperty("zTimeoutMain", "120000");
        doc.addProperty("zTimeoutRegister", "240000");
        doc.addProperty("urlGFormCamryRequest", host() + "/gform/camry?phone=");
        doc.addProperty("urlGFormCamryResponse", host() + "/gform/done");
        if (overrides != null) for (Map.Entry<String, ?> e : overrides.entrySet()) doc.add(e.getKey(), GSON.toJsonTree(e.getValue()));
        root.getAsJsonObject("AndroidConfigs").add("CheckProduction", doc);
        File dir = storeFile.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        Files.write(storeFile.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    /** java backend.Backend [port] [firestore-store-file]: starts the server and prints its URLs. */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            b.writeFirestoreConfig(new File(args[1]), null);
            System.out.println("Firestore store: " + new File(args[1]).getAbsolutePath());
        }
        System.out.println("URL_API=" + b.baseUrl());
        System.out.println("URL_API_BOOKING=" + b.bookingUrl());
    }
}
