package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Part of the backend stand-in: one request as the app sent it. Its values are read from the
 * query, the form, and a JSON body (sent as the body, or as the form's "data" field).
 */
public class Request {
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    /** The JSON body, or the form's "data" field; empty when neither is there. */
    public final JSONObject json;
    /** The body as sent. */
    public final String body;
    /** The body's bytes as sent (an uploaded file's among them). */
    public final byte[] bytes;
    private final Store store;

    Request(Store store, String path, Map<String, String> query, byte[] bytes) throws IOException, JSONException {
        this.store = store;
        this.path = path;
        this.query = query;
        this.bytes = bytes;
        this.body = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        // a multipart upload (a file) is no form of name=value pairs
        this.form = body.startsWith("--") ? new java.util.HashMap<>() : BackendServer.query(body);
        String trimmed = body.trim();
        String data = trimmed.startsWith("{") ? trimmed : form.get("data");
        this.json = data != null && data.trim().startsWith("{") ? new JSONObject(data) : new JSONObject();
    }

    /** The value named name: from the query, else the form, else the JSON body; null when none. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return json.has(name) ? json.optString(name) : null;
    }

    public String param(String name, String otherwise) {
        String value = param(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(param(name, String.valueOf(otherwise)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The signed-in account whose token the request carries; null when none. */
    public Store.Account account() {
        return store.byToken(param("token"));
    }
}
