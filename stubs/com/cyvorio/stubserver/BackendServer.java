// Stand-in for the app's backend on this machine: a small HTTP server (JDK's com.sun.net.httpserver)
// that does the backend's work for the account and start-up requests the app makes (login,
// register with its SMS code, token and ticket login, password reset and change, profile change,
// grade, logout, push device, the splash ad list). The app reaches it through ApiUrls'
// environment 4, whose hosts come from the preferences user_http_location_*; see
// hostPreferences(). Accounts live in memory for the server's life. Answers use the envelope the
// framework parses: {"code": "success"|"failure", "errorCode", "message", "data"}.
package com.cyvorio.stubserver;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** One registered pupil. */
    public static class Account {
        public final String userId;
        public final String studentId;
        public String loginName;
        public String mobile;
        public String password;
        public String userName;
        public String school = "";
        public int grade;
        public String token;

        Account(String userId, String studentId) {
            this.userId = userId;
            this.studentId = studentId;
        }
    }

    private final Map<String, Account> accountsByLogin = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<String, Account>();
    /** The last SMS code sent to a mobile number (the SMS gateway itself is not rebuilt). */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The preferences that point ApiUrls' environment 4 at this server. */
    public Map<String, String> hostPreferences() {
        Map<String, String> prefs = new LinkedHashMap<String, String>();
        for (String name : new String[]{"fe", "pay", "server_new", "shark"}) {
            prefs.put("user_http_location_" + name, baseUrl());
        }
        return prefs;
    }

    /** The SMS code last sent to mobile, as the pupil reads it from the message. */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public Account findAccount(String loginName) {
        return accountsByLogin.get(loginName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        String body = readBody(exchange.getRequestBody());
        if (body.trim().startsWith("{")) {
            params.put("data", body);
        } else {
            readForm(body, params);
        }
        JSONObject data = new JSONObject();
        try {
            if (params.containsKey("data")) {
                data = new JSONObject(params.get("data"));
            }
            JSONObject answer = answer(exchange.getRequestURI().getPath(), params, data);
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{\"code\":\"failure\",\"errorCode\":\"10001\",\"message\":\"bad request\"}");
        }
    }

    private JSONObject answer(String path, Map<String, String> q, JSONObject data) throws JSONException {
        String token = first(q.get("token"), data.optString("token", null));
        switch (path) {
            case "/user/auth/register-verify-code":
            case "/user/auth/forget-verify-code": {
                String mobile = q.get("mobile");
                if (empty(mobile)) {
                    return failure("20001", "请输入手机号");
                }
                boolean registered = accountsByLogin.containsKey(mobile);
                if (path.contains("register") == registered) {
                    return failure("20002", registered ? "手机号已注册" : "手机号未注册");
                }
                smsCodes.put(mobile, String.valueOf(100000 + (Math.abs(UUID.randomUUID().hashCode()) % 900000)));
                return success();
            }
            case "/user/auth/forget-check-verify-code":
                return codeMatches(q.get("mobile"), q.get("passwordCode"))
                        ? success() : failure("20003", "验证码错误");
            case "/user/auth/register-mobile-exists":
                return success().put("data", new JSONObject().put("exists", accountsByLogin.containsKey(q.get("mobile"))));
            case "/user/auth/check-illegal-info":
                return success();
            case "/user/auth/register-create": {
                String mobile = data.optString("mobile");
                if (empty(mobile) || empty(data.optString("password"))) {
                    return failure("20004", "请填写手机号和密码");
                }
                if (accountsByLogin.containsKey(mobile)) {
                    return failure("20002", "手机号已注册");
                }
                if (!codeMatches(mobile, data.optString("code"))) {
                    return failure("20003", "验证码错误");
                }
                int id = nextId.getAndIncrement();
                Account account = new Account(String.valueOf(id), String.valueOf(id + 500000));
                account.loginName = mobile;
                account.mobile = mobile;
                account.password = data.optString("password");
                account.userName = first(data.optString("username", null), mobile);
                accountsByLogin.put(mobile, account);
                return login(account);
            }
            case "/user/auth/login": {
                Account account = accountsByLogin.get(data.optString("loginName"));
                if (account == null || !account.password.equals(data.optString("password"))) {
                    return failure("10002", "用户名或密码错误");
                }
                return login(account);
            }
            case "/user/auth/ticket-login":
            case "/user/auth/get-login-info": {
                Account account = accountsByToken.get(first(q.get("ticket"), token));
                return account == null ? failure("10003", "登录已失效，请重新登录") : userFields(success(), account);
            }
            case "/user/auth/forget-modify-password": {
                Account account = accountsByLogin.get(data.optString("mobile"));
                if (account == null || !codeMatches(account.mobile, first(data.optString("passwordCode", null), data.optString("code")))) {
                    return failure("20003", "验证码错误");
                }
                account.password = data.optString("password");
                return success();
            }
        }
        // Everything below belongs to a logged-in pupil.
        Account account = token == null ? null : accountsByToken.get(token);
        if (account == null) {
            return failure("10003", "登录已失效，请重新登录");
        }
        switch (path) {
            case "/user/profile/password-modify":
                if (!account.password.equals(first(data.optString("oldPassword", null), data.optString("password")))) {
                    return failure("20005", "原密码错误");
                }
                account.password = data.optString("newPassword", account.password);
                return success();
            case "/user/profile/profile-modify":
                if (data.has("userName")) {
                    account.userName = data.optString("userName");
                }
                if (data.has("school")) {
                    account.school = data.optString("school");
                }
                return userFields(success(), account);
            case "/user/auth/set-grade":
                account.grade = Integer.parseInt(first(q.get("grade"), "0"));
                return success();
            case "/user/auth/logout":
                accountsByToken.remove(account.token);
                return success();
            case "/user/device/push-register-code":
            case "/user/profile/feedback":
                return success();
            case "/user/notice/ad-list":
                // No splash ad is running.
                return success().put("data", new JSONObject());
            default:
                return failure("40400", "unknown request " + path);
        }
    }

    private JSONObject login(Account account) throws JSONException {
        if (account.token != null) {
            accountsByToken.remove(account.token);
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        accountsByToken.put(account.token, account);
        return userFields(success(), account);
    }

    private static JSONObject userFields(JSONObject answer, Account a) throws JSONException {
        return answer.put("userID", a.userId).put("studentID", a.studentId).put("loginName", a.loginName)
                .put("userName", a.userName).put("school", a.school).put("grade", a.grade).put("token", a.token);
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.get(mobile));
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("code", "success");
    }

    private static JSONObject failure(String errorCode, String message) throws JSONException {
        return new JSONObject().put("code", "failure").put("errorCode", errorCode).put("message", message);
    }

    private static String first(String a, String b) {
        return empty(a) ? b : a;
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static void readForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("utf-8");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
