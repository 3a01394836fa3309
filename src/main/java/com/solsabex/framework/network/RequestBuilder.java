package com.solsabex.framework.network;

import android.text.TextUtils;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.log.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one GET or POST to a URL and parses the JSON answer into the object the caller hands in,
 * which it returns. Failures before a usable answer (no network, a timeout, an HTTP error, an
 * answer that is no JSON) are set on that object as the framework codes of ErrorCodeMapper.
 */
public class RequestBuilder<T extends DataResponse> {

    private static final String TAG = "RequestBuilder";
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;

    /** Answers kept for their cache time, by URL. */
    private static final Map<String, CachedAnswer> CACHE = new HashMap<String, CachedAnswer>();

    private static Map<String, String> commonHeaders = new HashMap<String, String>();
    /**
     * GETs the URL and parses the answer into result. A positive cacheTime (ms) answers from an
     * earlier successful answer of the same URL while it is younger than that; -1 always asks.
     */
    public <R extends T> R get(String url, R result, long cacheTime) {
        if (cacheTime > 0) {
            CachedAnswer cached;
            synchronized (CACHE) {
                cached = CACHE.get(url);
            }
            if (cached != null && System.currentTimeMillis() - cached.time < cacheTime) {
                parseInto(cached.body, 200, result);
                ((BaseObject) result).setFromCache(true);
                return result;
            }
        }
        String body = send("GET", url, null, null, null, result);
        if (body != null) {
            parseInto(body, result.getStatusCode(), result);
            if (cacheTime > 0 && result.isCacheable()) {
                synchronized (CACHE) {
                    CACHE.put(url, new CachedAnswer(body, System.currentTimeMillis()));
                }
            }
        }
        return result;
    }

    /**
     * POSTs to the URL and parses the answer into result. The body is a String (sent as it is: as
     * JSON when it starts with { or [, else as a form), a list of name/value pairs or a Map (sent as
     * a form), null (empty), or any other object (its text). headers may be null.
     */
    public <R extends T> R post(String url, Map<String, String> headers, Object body, R result) {
        String contentType = "application/x-www-form-urlencoded; charset=utf-8";
        String text;
        if (body == null) {
            text = "";
        } else if (body instanceof List) {
            text = formEncode((List<?>) body);
        } else if (body instanceof Map) {
            text = formEncode((Map<?, ?>) body);
        } else {
            text = body.toString();
            String trimmed = text.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                contentType = "application/json; charset=utf-8";
            }
        }
        String answer = send("POST", url, headers, text, contentType, result);
        if (answer != null) {
            parseInto(answer, result.getStatusCode(), result);
        }
        return result;
    }

    private String send(String method, String url, Map<String, String> headers, String body,
                        String contentType, BaseObject result) {
        if (TextUtils.isEmpty(url)) {
            fail(result, ErrorCodeMapper.CODE_URL_INVALID, 0);
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // a space in a URL is sent percent-encoded, as Android's own HttpURLConnection sends it
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes("utf-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = conn.getResponseCode();
            result.setStatusCode(status);
            if (status < 200 || status >= 300) {
                fail(result, ErrorCodeMapper.CODE_HTTP_ERROR, status);
                return null;
            }
            return read(conn.getInputStream());
        } catch (java.net.SocketTimeoutException e) {
            fail(result, ErrorCodeMapper.CODE_TIMEOUT, 0);
        } catch (java.io.IOException e) {
            Logger.e(TAG, method + " " + url + ": " + e);
            fail(result, ErrorCodeMapper.CODE_NETWORK, 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static void parseInto(String body, int status, BaseObject result) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            fail(result, ErrorCodeMapper.CODE_PARSE, status);
            return;
        }
        try {
            result.parse(json);
        } catch (RuntimeException e) {
            Logger.e(TAG, "parse: " + e);
            fail(result, ErrorCodeMapper.CODE_PARSE, status);
        }
    }

    private static void fail(BaseObject result, String code, int status) {
        result.setErrorCode(1);
        result.setRawResult(code);
        result.setStatusCode(status);
        result.setErrorDescription(ErrorCodeMapper.getInstance().getErrorHint(code, null));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("utf-8");
    }

    private static String formEncode(List<?> pairs) {
        StringBuilder sb = new StringBuilder();
        for (Object o : pairs) {
            String name;
            String value;
            if (o instanceof NameValuePair) {
                name = ((NameValuePair) o).getName();
                value = ((NameValuePair) o).getValue();
            } else if (o instanceof org.apache.http.NameValuePair) {
                name = ((org.apache.http.NameValuePair) o).getName();
                value = ((org.apache.http.NameValuePair) o).getValue();
            } else {
                continue;
            }
            appendPair(sb, name, value);
        }
        return sb.toString();
    }

    private static String formEncode(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            appendPair(sb, String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return sb.toString();
    }

    private static void appendPair(StringBuilder sb, String name, String value) {
        try {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(name, "utf-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "utf-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class CachedAnswer {
        final String body;
        final long time;

        CachedAnswer(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }
}
