// Stand-in for the app's own backend (which cannot be had): an HTTP server on 127.0.0.1 that serves the dynamic
// configuration (/config), the localization feed, every /api/<id> call, the Qiniu form/chunk upload protocol
// (any request whose Host is not this server, e.g. up-z1.qiniup.com through the JVM proxy setting), stored files
// (/files/<key>), the event collector (/ping/<app>, /pre/<tracker>), a chat stand-in (/im/...) and small web pages.
// Start: mvn -q -f stubs/server/pom.xml compile exec:java   (port: -Dhaloha.server.port / HALOHA_SERVER_PORT)
// Writes the app's bundled copies: ... exec:java -Dexec.args="assets src/main/assets"
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

import static stubserver.Api.*;

public class BackendServer {
    /** The one place the default port is fixed. */
    public static final int DEFAULT_PORT = 18080;
    static final Set<String> OWN_HOSTS = Set.of("127.0.0.1", "localhost", "10.0.2.2", "[::1]");

    private final HttpServer http;
    private final Api api;
    private final Store store;
    private final String base;
    private final Map<String, ByteArrayOutputStream> blocks = new LinkedHashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject data = loadData(base);
        String dir = setting("haloha.server.data", "HALOHA_SERVER_DATA", null);
        store = new Store(dir == null ? null : Paths.get(dir));
        store.seed(data);
        api = new Api(store, base, data);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server with a fresh store (or the saved one, if haloha.server.data names a directory); port 0 picks a free one. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            System.out.println("Backend stand-in listening on " + s.base + " (configuration: " + s.base + "/config)");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    /** The last verification code the stand-in gateway "sent" to a phone number or e-mail address. */
    public String lastCode(String iden) {
        return store.lastCode(iden);
    }

    /** The port setting: system property haloha.server.port, else env HALOHA_SERVER_PORT, else DEFAULT_PORT. */
    public static int configuredPort() {
        return Integer.parseInt(setting("haloha.server.port", "HALOHA_SERVER_PORT", String.valueOf(DEFAULT_PORT)));
    }

    static String setting(String property, String env, String def) {
        String v = System.getProperty(property);
        if (v == null || v.isEmpty()) v = System.getenv(env);
        return v == null || v.isEmpty() ? def : v;
    }

    /** The data file, with @SERVER@ replaced by the server's address. */
    static JsonObject loadData(String server) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/backend-data.json")) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@SERVER@", server)).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "assets".equals(args[0])) {
            writeAssets(Paths.get(args.length > 1 ? args[1] : "src/main/assets"));
            return;
        }
        start(configuredPort());
        Thread.currentThread().join();
    }

    /** Writes the app's bundled copies from the same data: datas/config.json (older version), datas/category.json, localization. */
    static void writeAssets(Path assets) throws IOException {
        String server = "http://127.0.0.1:" + DEFAULT_PORT;
        JsonObject data = loadData(server);
        String about = "Bundled copy written by the backend stand-in (stubs/server, command: assets) from its data file: ";
        JsonObject config = obj("_about", about + "the dynamic configuration, used until the served one (newer version) arrives");
        Misc.config(data, new Api(new Store(null), server, data).handlers.keySet(), str(data, "assetVersion")).entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
        com.google.gson.Gson pretty = new com.google.gson.GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        write(assets.resolve("datas/config.json"), pretty.toJson(config));
        write(assets.resolve("datas/category.json"), pretty.toJson(obj("_about", about + "the work categories", "code", "0",
                "data", data.get("categories"))));
        write(assets.resolve("localization/strings_default.properties"), Misc.properties(data.getAsJsonObject("localization")));
        System.out.println("Wrote the bundled configuration, categories and texts under " + assets);
    }

    private static void write(Path p, String text) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status;
        String note = "";
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : hostOf(ex.getRequestHeaders().getFirst("Host"));
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = form(uri.getRawQuery());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.startsWith("/ping/") || path.startsWith("/pre/")) {
                status = events(ex, path, body); // on any host: the tracking SDK's own host comes through the proxy
            } else if (host != null && !OWN_HOSTS.contains(host)) {
                note = "cloud store upload (" + host + ")";
                status = upload(ex, path, body, ctype);
            } else if (path.equals("/config")) {
                status = send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(config()));
            } else if (path.equals("/localization")) {
                status = send(ex, 200, "text/plain; charset=utf-8", localization());
            } else if (path.startsWith("/api/")) {
                String id = path.substring(5);
                if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
                if (id.equals("hl.app.config")) status = send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(config()));
                else if (id.equals("hl.feed.localization")) status = send(ex, 200, "text/plain; charset=utf-8", localization());
                else {
                    JsonObject out = api.call(id, q, ex.getRequestHeaders().getFirst("token"));
                    note = "-> code " + Api.str(out, "code");
                    status = send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(out));
                }
            } else if (path.startsWith("/files/")) {
                status = file(ex, path.substring(7));
            } else if (path.startsWith("/im/")) {
                if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
                status = send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(Chat.handle(api, path.substring(4), q,
                        ex.getRequestHeaders().getFirst("token"))));
            } else {
                String page;
                synchronized (store) {
                    page = Misc.page(api, path, q);
                }
                status = page == null ? send(ex, 404, "text/plain", "not found") : send(ex, 200, "text/html; charset=utf-8", page);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(ex, 500, "application/json", "{\"error\":\"" + e + "\"}");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status + (note.isEmpty() ? "" : " " + note));
    }

    private static String hostOf(String header) {
        if (header == null) return null;
        return header.startsWith("[") ? header.substring(0, header.indexOf(']') + 1) : header.split(":")[0];
    }

    private JsonObject config() {
        JsonObject c = Misc.config(api.data, api.handlers.keySet(), str(api.data, "version"));
        // Options an operator (or a test) put into the store's "options" table win over the data file's.
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : store.table("options").entrySet()) c.getAsJsonObject("config").add(e.getKey(), e.getValue());
        }
        return c;
    }

    private String localization() {
        synchronized (store) {
            return Misc.properties(store.get("localization", "default"));
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int send(HttpExchange ex, int status, String type, String text) throws IOException {
        return send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
        return status;
    }

    /** A stored file; keys under static/ that nobody uploaded are drawn as a plain placeholder picture. */
    private int file(HttpExchange ex, String key) throws IOException {
        byte[] b = store.file(key);
        if (b == null && key.startsWith("static/")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        }
        if (b == null) return send(ex, 404, "text/plain", "not found");
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
        return send(ex, 200, type == null ? "application/octet-stream" : type, b);
    }

    // ---------------------------------------------------------------- Qiniu upload protocol

    /** Form upload (POST / multipart: token, key, file) and chunked upload (mkblk, bput, mkfile with "UpToken" auth). */
    private int upload(HttpExchange ex, String path, byte[] body, String ctype) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", api.randomHex(8));
        ex.getResponseHeaders().set("X-Log", "stub");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] seg = path.split("/");
        if (path.equals("/") || path.isEmpty()) {
            if (ctype == null || !ctype.contains("boundary=")) return send(ex, 400, "application/json", "{\"error\":\"multipart expected\"}");
            Map<String, byte[]> parts = multipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", ""));
            String granted = api.checkToken(text(parts.get("token")));
            String key = parts.containsKey("key") ? text(parts.get("key")) : granted;
            if (granted == null || !granted.equals(key) || !parts.containsKey("file"))
                return send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
            return stored(ex, key, parts.get("file"));
        }
        String granted = auth != null && auth.startsWith("UpToken ") ? api.checkToken(auth.substring(8)) : null;
        if (granted == null) return send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
        // The block size that Qiniu's mkblk path carries is not read here, and neither is the
        // offset that follows the context in a bput path; each block simply grows by the request
        // body.
        if (seg.length >= 3 && (seg[1].equals("mkblk") || seg[1].equals("bput"))) {
            String ctx = seg[1].equals("mkblk") ? granted + "|" + api.randomHex(6) : new String(Base64.getUrlDecoder().decode(seg[2]), StandardCharsets.UTF_8);
            ByteArrayOutputStream blk;
            synchronized (blocks) {
                blk = seg[1].equals("mkblk") ? new ByteArrayOutputStream() : blocks.get(ctx);
                if (blk == null || !ctx.startsWith(granted + "|")) return send(ex, 400, "application/json", "{\"error\":\"unknown block\"}");
                blocks.put(ctx, blk);
            }
            blk.write(body);
            CRC32 crc = new CRC32();
            crc.update(body);
            // The checksum is always empty, unlike Qiniu, which returns one for each block; the
            // host is fixed to up-z1 whatever host the request came to.
            return send(ex, 200, "application/json", Store.GSON.toJson(obj("ctx", b64(ctx.getBytes(StandardCharsets.UTF_8)),
                    "checksum", "", "crc32", crc.getValue(), "offset", blk.size(), "host", "http://up-z1.qiniup.com",
                    "expired_at", now() / 1000 + 86400)));
        }
        if (seg.length >= 5 && seg[1].equals("mkfile") && seg[3].equals("key")) {
            // The file-size segment that Qiniu's mkfile path carries (seg[2]) is ignored; the file
            // is whatever the listed blocks hold.
            String key = new String(Base64.getUrlDecoder().decode(seg[4]), StandardCharsets.UTF_8);
            if (!key.equals(granted)) return send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            synchronized (blocks) {
                for (String c : new String(body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream blk = blocks.remove(new String(Base64.getUrlDecoder().decode(c.trim()), StandardCharsets.UTF_8));
                    if (blk == null) return send(ex, 400, "application/json", "{\"error\":\"unknown block\"}");
                    blk.writeTo(all);
                }
            }
            return stored(ex, key, all.toByteArray());
        }
        return send(ex, 404, "application/json", "{\"error\":\"no such call\"}");
    }

    private int stored(HttpExchange ex, String key, byte[] file) throws IOException {
        String hash;
        try {
            // The hash is the plain SHA-1 of the file in URL-safe Base64. Qiniu's etag puts a 0x16
            // byte in front of the SHA-1 for small files and, above one 4 MB block, hashes the
            // block hashes instead, so the two values differ.
            hash = b64(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (store) {
            store.putFile(key, file);
            received(key, file);
            store.save();
        }
        return send(ex, 200, "application/json", Store.GSON.toJson(obj("key", key, "hash", hash)));
    }

    /** What an arrived file completes: a work's picture (with its ratio), an avatar, a cover, a studio logo, ... */
    private void received(String key, byte[] file) {
        JsonObject slot = store.get("uploads", key);
        if (slot == null) return;
        slot.addProperty("received", true);
        slot.addProperty("size", file.length);
        String ref = str(slot, "ref");
        String purpose = str(slot, "purpose");
        JsonObject w = "work".equals(purpose) ? store.get("works", ref) : null;
        if (w != null) {
            JsonArray imgs = w.getAsJsonArray("imgs");
            for (int i = 0; i < imgs.size(); i++) {
                JsonObject img = imgs.get(i).getAsJsonObject();
                if (!key.equals(str(img, "key"))) continue;
                img.addProperty("status", "uploaded");
                try {
                    BufferedImage bi = ImageIO.read(new ByteArrayInputStream(file));
                    if (bi != null) img.addProperty("ratio", bi.getWidth() + ":" + bi.getHeight());
                } catch (IOException ignored) {
                }
                if (i == 0) w.addProperty("cratio", str(img, "ratio"));
            }
            // The app sends no worksuploaded for a block-chain work: it is finished once all its files are in.
            if ("2".equals(str(w, "chainType"))) {
                boolean all = true;
                for (JsonElement e : w.getAsJsonArray("_keys")) all &= store.file(str(e.getAsJsonObject(), "key")) != null;
                if (all) Works.uploaded(api, w);
            }
        } else if ("avatar".equals(purpose) || "cover".equals(purpose)) {
            store.get("users", ref).addProperty(purpose, key);
        } else if ("slogo".equals(purpose)) {
            store.get("studios", ref).addProperty("slogo", key);
        } else if ("portfolio".equals(purpose)) {
            JsonObject p = store.get("portfolios", ref);
            if (p != null) p.addProperty("cover", key);
        } else if (!"work".equals(purpose)) {
            JsonObject rec = store.get(purpose, ref);
            if (rec != null) rec.getAsJsonArray("images").add(key);
        }
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    /** Splits a multipart/form-data body into its named parts. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i <= body.length - delim.length; i++) {
            int j = 0;
            while (j < delim.length && body[i + j] == delim[j]) j++;
            if (j == delim.length) {
                at.add(i);
                i += delim.length - 1;
            }
        }
        for (int n = 0; n + 1 < at.size(); n++) {
            int start = at.get(n) + delim.length + 2, end = at.get(n + 1) - 2;
            String head = null;
            for (int i = start; i + 3 < end; i++) {
                if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                    head = new String(body, start, i - start, StandardCharsets.UTF_8);
                    start = i + 4;
                    break;
                }
            }
            if (head == null) continue;
            int ni = head.indexOf("name=\"");
            if (ni < 0) continue;
            String name = head.substring(ni + 6, head.indexOf('"', ni + 6));
            byte[] v = new byte[Math.max(0, end - start)];
            System.arraycopy(body, start, v, 0, v.length);
            parts.put(name, v);
        }
        return parts;
    }

    // ---------------------------------------------------------------- event collector

    /** Stores each event of a collector batch with the device it came from and answers status_code 1. */
    private int events(HttpExchange ex, String path, byte[] body) throws IOException {
        JsonElement e = JsonParser.parseString(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
        JsonObject batch = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        JsonArray events = batch.has("events") ? batch.getAsJsonArray("events") : new JsonArray();
        JsonObject device = batch.deepCopy();
        device.remove("events");
        synchronized (store) {
            for (JsonElement ev : events) {
                String id = store.nextId();
                store.put("events", id, obj("id", id, "channel", path, "event", ev, "device", device, "ctime", now()));
            }
            store.save();
        }
        return send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(obj("status_code", "1", "stored", events.size())));
    }
}
