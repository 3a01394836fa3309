/*
 * Tests RequestBuilder against an HttpServer on 127.0.0.1. The handler records the request body
 * and picks its reply by path: a success JSON with a name for /ok, a failure with code 10002 for
 * /taken, non-JSON text for /text, and 500 with no body for anything else. Each test passes an
 * answer object for the builder to fill, then checks its availability, raw result, status and, for
 * NameAnswer, the parsed name. The last argument to get is a cache time; the cache test stops the
 * server between two requests to show that the second answer comes from the cache.
 */
package com.solsabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Requests against a small HTTP server on this machine: the answer parsed into the given object,
 * the server's error codes, and failures before an answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RequestBuilderTest {

    /** An answer with a name in its data part. */
    public static class NameAnswer extends DataResponse {
        /**
         * Null when the answer has no "data" object.
         */
        String name;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            name = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optString("name");
        }
    }

    private HttpServer server;
    private String base;
    /**
     * This is volatile because the server thread writes it and the test reads it.
     */
    private volatile String lastBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            lastBody = body.toString("utf-8");
            String path = exchange.getRequestURI().getPath();
            String answer;
            // The status stays 200 unless the path is unknown.
            int status = 200;
            if (path.equals("/ok")) {
                answer = "{\"code\":\"success\",\"data\":{\"name\":\"Li Lei\"}}";
            } else if (path.equals("/taken")) {
                answer = "{\"code\":\"failure\",\"errorCode\":\"10002\",\"message\":\"name taken\"}";
            } else if (path.equals("/text")) {
                answer = "not json";
            } else {
                status = 500;
                answer = "";
            }
            byte[] bytes = answer.getBytes("utf-8");
            // A length of -1 tells HttpServer there is no body, which is the case for the empty
            // 500 reply.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void answerIsParsedIntoTheGivenObject() {
        NameAnswer answer = new RequestBuilder<NameAnswer>().get(base + "/ok", new NameAnswer(), -1L);

        assertTrue(answer.isAvailable());
        assertEquals("Li Lei", answer.name);
        assertEquals(200, answer.getStatusCode());
    }

    @Test
    public void postSendsTheFormAndTheServerErrorCodeFails() {
        // The pairs are form-encoded: the space becomes '+' and the pairs are joined by '&'.
        DataResponse answer = new RequestBuilder<DataResponse>().post(base + "/taken", null,
                Arrays.asList(new NameValuePair("userName", "Li Lei"), new NameValuePair("grade", "3")),
                new DataResponse());

        assertEquals("userName=Li+Lei&grade=3", lastBody);
        assertFalse(answer.isAvailable());
        // The answer's errorCode becomes the raw result and its message becomes the error
        // description.
        assertEquals("10002", answer.getRawResult());
        assertEquals("name taken", answer.getErrorDescription());
    }

    @Test
    public void failuresBeforeAnAnswerGetFrameworkCodes() {
        // A 500 maps to CODE_HTTP_ERROR and keeps its status, while "not json" maps to CODE_PARSE.
        DataResponse httpError = new RequestBuilder<DataResponse>().get(base + "/missing", new DataResponse(), -1L);
        DataResponse notJson = new RequestBuilder<DataResponse>().get(base + "/text", new DataResponse(), -1L);

        assertFalse(httpError.isAvailable());
        assertEquals(ErrorCodeMapper.CODE_HTTP_ERROR, httpError.getRawResult());
        assertEquals(500, httpError.getStatusCode());
        assertFalse(notJson.isAvailable());
        assertEquals(ErrorCodeMapper.CODE_PARSE, notJson.getRawResult());
    }

    @Test
    public void cachedAnswerIsUsedWithinItsTime() {
        // This first request reaches the server, and its answer is kept for 60000.
        new RequestBuilder<NameAnswer>().get(base + "/ok", new NameAnswer(), 60000L);
        // With the server stopped, the second answer can only come from the cache.
        server.stop(0);

        NameAnswer cached = new RequestBuilder<NameAnswer>().get(base + "/ok", new NameAnswer(), 60000L);

        assertTrue(cached.isAvailable());
        assertEquals("Li Lei", cached.name);
    }
}
