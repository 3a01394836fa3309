package backend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the requests of the start and shell (part 3): the splash's ad
 * list, the password login, the ticket login and the login info.
 */
public class ShellHandler {
    private final Store store;

    ShellHandler(BackendServer server) {
        this.store = server.store();
        // No ad is booked unless the input gives one: the splash goes straight on.
        server.on("/user/notice/ad-list", r -> BackendServer.success().put("data", store.object("ad")));
        server.on("/user/auth/login", this::login);
        server.on("/user/auth/ticket-login", r -> byToken(r.param("ticket")));
        server.on("/user/auth/get-login-info", r -> byToken(r.param("token")));
    }

    private JSONObject login(Request r) throws JSONException {
        Store.Account account = store.account(r.json.optString("loginName"));
        if (account == null || !account.password.equals(r.json.optString("password"))) {
            return BackendServer.failure("wrong login name or password");
        }
        store.signIn(account);
        return user(account);
    }

    private JSONObject byToken(String token) throws JSONException {
        Store.Account account = store.byToken(token);
        return account == null ? BackendServer.failure("not logged in") : user(account);
    }

    private JSONObject user(Store.Account account) throws JSONException {
        return BackendServer.success().put("loginName", account.loginName).put("userName", account.userName)
                .put("userID", account.userId).put("studentID", account.userId).put("token", account.token);
    }
}
