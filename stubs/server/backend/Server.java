// A small working replacement of the app's backend, for running and testing the app on this machine.
// Server: bootstrap, routing under /api/, parsing of query, form-urlencoded, JSON and multipart
// bodies, JSON replies, bearer-token auth, and the static routes /files/<name> and /media/<name>.
// Start: java -cp <classes>:<gson jar> [-Dbackend.port=8080] [-Dbackend.seed=stubs/server/seed.json] backend.Server
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int MAX_BODY = 20 << 20;

    public interface Handler { Object handle(Req r) throws Exception; }
    record Route(String method, boolean auth, Handler handler) {}
    /** A reply with a status code other than 200. */
    record Reply(int code, Object body) {}

    /** One uploaded file part. */
    public static class Upload {
        public final String filename;
        public final byte[] bytes;
        Upload(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    /** A parsed request: query and body fields merged in params, file parts in files. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        public String host, token;
        public Store.User user;
        /** The field's value, "" when absent. */
        public String p(String k) { String v = params.get(k); return v == null ? "" : v; }
        public boolean has(String k) { return params.containsKey(k); }
        /** Absolute URL for a stored path: "/files/x.png" becomes "http://<Host>/files/x.png". */
        public String url(String path) {
            return path == null || path.isEmpty() || !path.startsWith("/") ? (path == null ? "" : path) : "http://" + host + path;
        }
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, Route> routes = new HashMap<>();
    private final Path mediaDir = Paths.get(System.getProperty("backend.media", "stubs/server/media"));

    public static void main(String[] args) throws IOException {
        Server s = start(Integer.getInteger("backend.port", 8080));
        System.out.println("Backend serving " + s.baseUrl());
    }

    /** Loads the seed (system property backend.seed) and starts serving; port 0 picks a free port. */
    public static Server start(int port) throws IOException {
        Store st = Store.load(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")));
        Server s = new Server(st, port);
        s.http.start();
        return s;
    }

    Server(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        AccountApi.install(this);
        PaymentApi.install(this);
        ChapterApi.install(this);
        ContentApi.install(this);
        DoubtApi.install(this);
        ClassroomApi.install(this);
        ExamApi.install(this);
        ProgressApi.install(this);
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
    public Store store() { return store; }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    /** The last OTP this server issued for the mobile, or null. */
    public String lastOtp(String mobile) { synchronized (store) { return store.issuedOtps.get(mobile); } }

    void get(String name, boolean auth, Handler h) { routes.put(name, new Route("GET", auth, h)); }
    void post(String name, boolean auth, Handler h) { routes.put(name, new Route("POST", auth, h)); }
    /** Whether a route of this name is already installed. */
    boolean routed(String name) { return routes.containsKey(name); }

    // ---- dispatch ----
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        try {
            if (path.startsWith("/api/")) code = api(ex, path.substring(5));
            else if (path.startsWith("/files/")) code = file(ex, path.substring(7), true);
            else if (path.startsWith("/media/")) code = file(ex, path.substring(7), false);
            else code = json(ex, 404, status("FALSE", "Not found"));
        } catch (Exception e) {
            e.printStackTrace();
            try { code = json(ex, 500, status("FALSE", "Server error")); } catch (IOException ignored) { }
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
            ex.close();
        }
    }

    private int api(HttpExchange ex, String name) throws Exception {
        Route r = routes.get(name);
        if (r == null) return json(ex, 404, status("FALSE", "Not found"));
        if (!r.method.equals(ex.getRequestMethod())) return json(ex, 405, status("FALSE", "Method not allowed"));
        byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
        if (body.length > MAX_BODY) return json(ex, 413, status("FALSE", "Request too large"));
        Req req = new Req();
        req.host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, req);
        String a = Optional.ofNullable(ex.getRequestHeaders().getFirst("Authorization")).orElse("");
        req.token = a.startsWith("Bearer ") ? a.substring(7).trim() : "";
        Object out;
        synchronized (store) {
            Integer uid = store.tokens.get(req.token);
            req.user = uid == null ? null : store.users.get(uid);
            out = r.auth && req.user == null ? new Reply(401, status("FALSE", "Unauthenticated.")) : r.handler.handle(req);
        }
        if (out instanceof Reply rep) return json(ex, rep.code, rep.body);
        return json(ex, 200, out);
    }

    private int json(HttpExchange ex, int code, Object body) throws IOException {
        return send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private int send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        return code;
    }

    private int file(HttpExchange ex, String name, boolean upload) throws IOException {
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) return json(ex, 404, status("FALSE", "Not found"));
        byte[] bytes;
        if (upload) synchronized (store) { bytes = store.files.get(name); }
        else {
            Path f = mediaDir.resolve(name);
            bytes = Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        if (bytes == null) return json(ex, 404, status("FALSE", "Not found"));
        return send(ex, 200, mimeType(name), bytes);
    }

    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---- parsing ----
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseBody(String type, byte[] body, Req req) {
        if (type == null || body.length == 0) return;
        String t = type.toLowerCase();
        if (t.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (t.startsWith("application/json")) {
            JsonElement el = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            if (el != null && el.isJsonObject())
                for (Map.Entry<String, JsonElement> e : ((JsonObject) el).entrySet())
                    if (!e.getValue().isJsonNull())
                        req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else if (t.startsWith("multipart/")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), req);
        }
    }

    /** Parts without a filename are text (whatever their Content-Type says); the others are files. */
    static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2;                        // skip the CRLF after the boundary line
            int end = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, crlf2, start);
            if (end < 0 || hdrEnd < 0 || hdrEnd > end) return;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, end);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                name = attr(line, "name");
                filename = attr(line, "filename");
            }
            if (name != null) {
                if (filename == null) req.params.put(name, new String(content, StandardCharsets.UTF_8));
                else req.files.put(name, new Upload(filename, content));
            }
            pos = end + delim.length;
        }
    }

    static String attr(String header, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- reply helpers ----
    /** An ordered JSON object from key/value pairs. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    public static Map<String, Object> status(String status, String message) { return obj("status", status, "message", message); }

    /** Keeps an upload's bytes under a fresh name and returns its path "/files/<name>". */
    String saveUpload(Upload up, String prefix) {
        String fn = up.filename, ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "bin";
        String name = prefix + "_" + Store.random(12) + "." + ext;
        store.files.put(name, up.bytes);
        return "/files/" + name;
    }
}
