package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine that
 * does the backend's work for the requests of the app's start (splash ad list, password login,
 * ticket login, login info). Accounts live in memory; a login hands out a token that the ticket
 * requests take. Answers use the envelope that the app's BaseObject reads: "code" ("success" on
 * success) and "message". The app reaches it through ApiUrls' environment 4, whose hosts come from
 * the preferences user_http_location_*.
 *
 * Run: java -cp target/classes:&lt;org.json&gt; backend.BackendServer PORT [loginName:password[:userName]]...
 */
public class BackendServer {
    public static final String SUCCESS = "success";

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();

    static class Account {
        final String loginName;
        final String password;
        final String userName;
        final String userId;
        String token = "";

        Account(String loginName, String password, String userName, String userId) {
            this.loginName = loginName;
            this.password = password;
            this.userName = userName;
            this.userId = userId;
        }
    }

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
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
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addAccount(String loginName, String password, String userName) {
        accounts.put(loginName, new Account(loginName, password, userName, String.valueOf(1000 + accounts.size())));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
                    query(readBody(exchange.getRequestBody())));
        } catch (JSONException e) {
            answer = failure("bad request");
        }
        byte[] bytes = (answer == null ? failure("no such request").toString() : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> query, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/user/notice/ad-list":
                // No ad is booked: the splash goes straight on.
                return success().put("data", new JSONObject());
            case "/user/auth/login": {
                JSONObject data = new JSONObject(form.getOrDefault("data", "{}"));
                Account account = accounts.get(data.optString("loginName"));
                if (account == null || !account.password.equals(data.optString("password"))) {
                    return failure("wrong login name or password");
                }
                account.token = UUID.randomUUID().toString();
                tokens.put(account.token, account);
                return user(account);
            }
            case "/user/auth/ticket-login":
                return byToken(query.get("ticket"));
            case "/user/auth/get-login-info":
                return byToken(query.get("token"));
            default:
                return null;
        }
    }

    private JSONObject byToken(String token) throws JSONException {
        Account account = token == null ? null : tokens.get(token);
        return account == null ? failure("not logged in") : user(account);
    }

    private JSONObject user(Account account) throws JSONException {
        return success().put("loginName", account.loginName).put("userName", account.userName)
                .put("userID", account.userId).put("studentID", account.userId).put("token", account.token);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("code", SUCCESS);
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("code", "failure").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{")) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        for (int i = 1; i < args.length; i++) {
            String[] parts = args[i].split(":");
            server.addAccount(parts[0], parts[1], parts.length > 2 ? parts[2] : parts[0]);
        }
        server.start();
        System.out.println("backend on " + server.url());
    }
}
