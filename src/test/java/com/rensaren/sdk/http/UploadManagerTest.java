/*
 * Tests UploadManager's data upload against an HttpServer bound to the loopback address on a free
 * port. Each test may set the status and answer fields first and then calls upload(). The server's
 * handler records the request's Content-Type and body in body, so the test can check the multipart
 * form. The completion handler fills info and response, and the interceptor records its callbacks
 * in intercepted. The main looper is paused under Robolectric, so upload() idles it in a loop
 * until info is set, for up to ten seconds.
 */
package com.rensaren.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadManagerTest {

    private HttpServer server;
    /**
     * Holds the Content-Type header, a newline, and then the request body decoded as UTF-8. It is
     * written on the server's thread.
     */
    private String body;
    /**
     * The handler reads status and answer on each request, so a test that changes them before
     * upload() gets that reply.
     */
    private int status = 200;
    private String answer = "{\"key\":\"photo.jpg\"}";
    /**
     * Both are set by the completion handler and stay null until it runs; upload() waits on info.
     */
    private ResponseInfo info;
    private JSONObject response;
    /**
     * Holds the last interceptor callback as "failure " or "network " followed by the status code.
     */
    private String intercepted;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    // The Content-Type comes first so the test can check the boundary prefix with
                    // startsWith.
                    body = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + bytes.toString("UTF-8");
                    byte[] out = answer.getBytes("UTF-8");
                    // The test expects this header to surface as info.reqId.
                    exchange.getResponseHeaders().add("X-Reqid", "req-1");
                    // Headers with a fixed length must be sent before any body bytes are written.
                    exchange.sendResponseHeaders(status, out.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(out);
                    os.close();
                } catch (Exception e) {
                    // handle cannot throw checked exceptions here, so they are rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void upload() throws Exception {
        // The interceptor leaves the headers unchanged and records which failure callback ran.
        UploadManager manager = new UploadManager(null, new UploadInterceptor() {
            @Override
            public Header[] interceptHeaders(Header[] headers) {
                return headers;
            }

            @Override
            public void onFailure(ResponseInfo info) {
                intercepted = "failure " + info.statusCode;
            }

            @Override
            public void onNetworkError(ResponseInfo info) {
                intercepted = "network " + info.statusCode;
            }
        });
        UploadSource source = new UploadSource();
        // The token goes into the form as a plain field, and data, fileName and mimeType make up
        // the file part.
        source.params.put("token", "t-1");
        source.data = "JPEGDATA".getBytes("UTF-8");
        source.fileName = "photo.jpg";
        source.mimeType = "image/jpeg";
        // The URL is built from the port the server actually bound.
        manager.uploadData("http://127.0.0.1:" + server.getAddress().getPort() + "/", source, null,
                new CompletionHandler() {
                    @Override
                    public void onComplete(ResponseInfo responseInfo, JSONObject json) {
                        info = responseInfo;
                        response = json;
                    }
                }, null, false);
        // Each round sleeps 10 ms so the upload can progress, then runs whatever it posted to the
        // paused main looper. If the deadline passes, info stays null.
        long end = System.currentTimeMillis() + 10000;
        while (info == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A photo goes up as a multipart form with its fields, and the host's answer comes back. */
    @Test
    public void uploadSendsTheFormAndReadsTheAnswer() throws Exception {
        upload();
        assertEquals(200, info.statusCode);
        assertEquals("req-1", info.reqId);
        assertEquals("photo.jpg", response.getString("key"));
        // Passing body as the message shows the whole recorded request when a check fails.
        assertTrue(body, body.startsWith("multipart/form-data; boundary="));
        assertTrue(body, body.contains("name=\"token\"\r\n\r\nt-1\r\n"));
        assertTrue(body, body.contains("filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));
        // The test expects the interceptor's failure callback to have run with status 200.
        assertEquals("failure 200", intercepted);
    }

    /** A refusal carries the host's error text and no answer. */
    @Test
    public void refusedUploadCarriesTheHostsError() throws Exception {
        // These are set before upload() so the handler answers 401 with an error body.
        status = 401;
        answer = "{\"error\":\"bad token\"}";
        upload();
        assertEquals(401, info.statusCode);
        // The error text is read from the answer's "error" field.
        assertEquals("bad token", info.error);
        assertNull(response);
    }
}
