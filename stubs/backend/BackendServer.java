package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine.
 * This class does the HTTP side: it reads the query, the form and a JSON body of each request,
 * hands it to the route that a part's handler registered for its path, and writes the answer in the
 * envelope that the app's BaseObject reads ("code": "success" or another code, and "message").
 * The answers are computed by one handler a part of the app (the classes beside this one) from the
 * input given to the store (a test's calls, or a JSON data file) and from what the app sent before.
 * Files that answers point at are served under /files/ from a folder given to it. The app reaches
 * it through ApiUrls' environment 4, whose hosts are the preferences user_http_location_*.
 *
 * Run: java -cp &lt;classes and org.json&gt; backend.BackendServer PORT [data.json]
 */
public class BackendServer {
    public static final String SUCCESS = "success";
    /**
     * The path that url() ends in. The app joins its hosts (given with a trailing "/") to paths that
     * begin with "/", and the JDK's server refuses a request whose path begins with "//"; below this
     * base the doubled "/" stands inside the path. A path without it is served the same.
     */
    static final String BASE = "/backend";

    /** Works out the answer to one request; null when it has none (a 404). */
    public interface Route {
        JSONObject answer(Request request) throws JSONException;
    }

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> asked = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, Page> computedPages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();
    private File files;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        new ShellHandler(this);
        new HomeworkHandler(this);
        new LiveHandler(this);
        new ReadingHandler(this);
        new GamesHandler(this);
        new PaidHandler(this);
        new ExerciseHandler(this);
        new DotReadHandler(this);
        new PlayHandler(this);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL of this server, for the preferences user_http_location_*. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public Store store() {
        return store;
    }

    /** Registers the route that answers path (as the app sends it, a doubled "/" read as one). */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** The route registered for path; null when none. */
    public Route route(String path) {
        return routes.get(path);
    }

    /** Serves a plain web page (its HTML) at path, for the pages that the app opens in a web view. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    /** Works out a web page (its HTML) for one request; null when it has none (a 404). */
    public interface Page {
        String html(Request request) throws JSONException;
    }

    /** Serves at path the web page that page works out from each request. */
    public void page(String path, Page page) {
        computedPages.put(path, page);
    }

    /** Serves at path the bytes of a file that the app uploaded. */
    public void serveUpload(String path, byte[] bytes) {
        uploaded.put(path, bytes);
    }

    /** How many times path was asked for. */
    public int asked(String path) {
        return asked.getOrDefault(path, 0);
    }

    /** Serves the files of folder under /files/. */
    public void serveFiles(File folder) {
        this.files = folder;
    }

    /** The URL of a file of the served folder, for the answers that point at it. */
    public String fileUrl(String name) {
        return url() + "/files/" + name;
    }

    /** Takes a data file's input: its accounts, its folder of files ("files") and the rest as is. */
    public void load(JSONObject data, File base) throws JSONException {
        store.load(data);
        if (data.has("files")) {
            File folder = new File(data.getString("files"));
            serveFiles(folder.isAbsolute() || base == null ? folder : new File(base, data.getString("files")));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the path as sent: a URI that starts with "//" would read its first part as a host
        String raw = exchange.getRequestURI().toString();
        String path = raw.split("\\?", 2)[0].replaceAll("/{2,}", "/");
        if (path.startsWith(BASE + "/")) {
            path = path.substring(BASE.length());
        }
        if (path.startsWith("/files/")) {
            sendFile(exchange, path.substring("/files/".length()));
            return;
        }
        asked.merge(path, 1, Integer::sum);
        if (uploaded.containsKey(path)) {
            send(exchange, 200, "application/octet-stream", uploaded.get(path));
            return;
        }
        if (pages.containsKey(path)) {
            send(exchange, 200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer;
        try {
            Request request = new Request(store, path, query(exchange.getRequestURI().getRawQuery()),
                    readBody(exchange.getRequestBody()));
            String html = computedPages.containsKey(path) ? computedPages.get(path).html(request) : null;
            if (html != null) {
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            answer = route == null ? null : route.answer(request);
        } catch (JSONException | RuntimeException e) {
            answer = failure("bad request: " + e.getMessage());
        }
        byte[] bytes = (answer == null ? failure("no such request").toString() : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = files == null || name.contains("..") ? null : new File(files, name);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An answer with the success code. */
    public static JSONObject success() {
        return envelope(SUCCESS, null);
    }

    /** An answer with a failure code and the message that the app shows. */
    public static JSONObject failure(String message) {
        return envelope("failure", message);
    }

    private static JSONObject envelope(String code, String message) {
        try {
            JSONObject answer = new JSONObject().put("code", code);
            return message == null ? answer : answer.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{") || text.startsWith("[")) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    public static void main(String[] args) throws IOException, JSONException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        if (args.length > 1) {
            File file = new File(args[1]);
            server.load(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)),
                    file.getAbsoluteFile().getParentFile());
        }
        server.start();
        System.out.println("backend on " + server.url());
    }
}
