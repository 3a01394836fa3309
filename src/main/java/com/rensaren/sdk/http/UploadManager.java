/*
 * Uploads byte slices or multipart forms with an asynchronous HTTP client. Every request goes
 * through postEntity, which runs the headers through the interceptor, optionally rewrites the URL,
 * and wraps the completion handler so the interceptor hears each result after the caller does.
 * When a fallback host is set and no URL converter is, the post is prepared on the client's thread
 * pool against a resolved host or the fallback host. The original name is kept in a Host header,
 * and a failed connection is retried once on port 80.
 */
package com.rensaren.sdk.http;

import android.os.Build;

import com.rensaren.sdk.dns.HostResolver;
import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Random;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import org.json.JSONObject;

public final class UploadManager {
    /**
     * Built once per class load, so all instances share one agent string and nonce.
     */
    private static final String userAgent = buildUserAgent();
    private AsyncHttpClient httpClient;
    private UploadInterceptor interceptor;
    private String fallbackHost;
    private UrlConverter urlConverter;

    public UploadManager(ProxyConfig conf) {
        this(conf, null);
    }

    public UploadManager(ProxyConfig conf, UploadInterceptor interceptor) {
        // Defaults are a 10 s connect timeout, a 30 s response timeout, no fallback host and no
        // URL converter.
        this(conf, interceptor, null, 10, 30, null);
    }

    public UploadManager(ProxyConfig proxy, UploadInterceptor interceptor, String fallbackHost, int timeout,
                         int responseTimeout, UrlConverter urlConverter) {
        this.fallbackHost = fallbackHost;
        httpClient = new AsyncHttpClient();
        // Timeouts are given in seconds and converted to milliseconds for the client.
        httpClient.setConnectTimeout(timeout * 1000);
        httpClient.setResponseTimeout(responseTimeout * 1000);
        httpClient.setUserAgent(userAgent);
        httpClient.setEnableRedirects(true);
        httpClient.setRedirectHandler(new UploadRedirectHandler());
        // Stops the client from retrying a request that ended in cancellation; the call is static,
        // so it applies to the client class as a whole.
        AsyncHttpClient.blockRetryExceptionClass(CancellationHandler.CancellationException.class);
        if (proxy != null) {
            httpClient.setProxy(proxy.host, proxy.port, proxy.username, proxy.password);
        }
        this.interceptor = interceptor;
        if (interceptor == null) {
            // The default interceptor passes headers through unchanged and ignores results, so
            // later code can call it without null checks.
            this.interceptor = new UploadInterceptor() {
                @Override
                public Header[] interceptHeaders(Header[] headers) {
                    return headers;
                }

                @Override
                public void onFailure(ResponseInfo info) {
                }

                @Override
                public void onNetworkError(ResponseInfo info) {
                }
            };
        }
        this.urlConverter = urlConverter;
    }

    public UploadManager() {
        this(null);
    }

    private static String generateNonce() {
        Random random = new Random();
        // The current time in milliseconds followed by a number from 0 to 998.
        return "" + System.currentTimeMillis() + random.nextInt(999);
    }

    private static String buildUserAgent() {
        return String.format("QiniuAndroid/%s (%s; %s; %s)", new Object[]{"7.0.6", Build.VERSION.RELEASE, Build.MODEL, generateNonce()});
    }

    /**
     * forceReresolveDns is passed on as postEntity's useFallbackHost flag. When it is true and a
     * fallback host is configured, the DNS lookup is skipped and the fallback host is used.
     */
    public void uploadBytes(String url, byte[] data, int offset, int length, Header[] headers,
                            ProgressHandler progressHandler, CompletionHandler completionHandler,
                            CancellationHandler cancellationHandler, boolean forceReresolveDns) {
        this.postEntity(url, new ProgressByteEntity(data, offset, length, progressHandler, cancellationHandler),
                 headers, progressHandler, completionHandler, forceReresolveDns);
    }

    private void postEntity(final String url, final HttpEntity entity, Header[] headers, final ProgressHandler progressHandler,
                            final CompletionHandler completionHandler, final boolean useFallbackHost) {
        final CompletionHandler wrappedCompletion = this.wrapCompletion(completionHandler);
        final Header[] interceptedHeaders = this.interceptor.interceptHeaders(headers);
        String target;
        if (this.urlConverter != null) {
            target = this.urlConverter.convert(url);
        } else {
            target = url;
        }
        final UploadResponseHandler responseHandler = new UploadResponseHandler(target, wrappedCompletion, progressHandler);
        // The host rewrite applies only when there is no URL converter, so a converted URL is
        // posted as it is.
        if (this.fallbackHost != null && this.urlConverter == null) {
            final String originalUrl = target;
            // Runs on the client's pool, so the host lookup happens off the calling thread.
            this.httpClient.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final URI originalURI = URI.create(originalUrl);
                    String host;
                    if (useFallbackHost) {
                        host = UploadManager.this.fallbackHost;
                    } else {
                        host = HostResolver.resolve(originalURI.getHost());
                        // A null or empty lookup result falls back to the configured host.
                        if (host == null || host.equals("")) {
                            host = UploadManager.this.fallbackHost;
                        }
                    }

                    final Header[] newHeaders = new Header[interceptedHeaders.length + 1];
                    System.arraycopy(interceptedHeaders, 0, newHeaders, 0, interceptedHeaders.length);
                    String url;
                    try {
                        url = new URI(originalURI.getScheme(), null, host, originalURI.getPort(),
                                originalURI.getPath(), originalURI.getQuery(), null).toString();
                    } catch (URISyntaxException e) {
                        throw new AssertionError(e);
                    }
                    // The original hostname goes into a Host header, because the URL now names the
                    // resolved or fallback host.
                    newHeaders[interceptedHeaders.length] = new BasicHeader("Host", originalURI.getHost());
                    final String finalHost = host;
                    final UploadResponseHandler retryResponseHandler =
                            new UploadResponseHandler(originalUrl, UploadManager.this.wrapCompletion(
                            new CompletionHandler() {
                                @Override
                                public void onComplete(ResponseInfo info, JSONObject response) {
                                    // retry once on port 80 when the connection failed
                                    if (originalURI.getPort() != 80 && info.statusCode == ResponseInfo.CANNOT_CONNECT_TO_HOST) {
                                        String retryUrl;
                                        try {
                                            retryUrl = new URI(originalURI.getScheme(), null, finalHost, 80,
                                                    originalURI.getPath(), originalURI.getQuery(), null).toString();
                                        } catch (URISyntaxException e) {
                                            throw new AssertionError(e);
                                        }
                                        // Only connection failures trigger the retry. Its result
                                        // goes to the caller's unwrapped handler, so the
                                        // interceptor hears only about the first attempt.
                                        UploadResponseHandler retryHandler =
                                                new UploadResponseHandler(retryUrl, completionHandler, progressHandler);
                                        UploadManager.this.httpClient.post(null, retryUrl, newHeaders, entity, null, retryHandler);
                                    } else {
                                        completionHandler.onComplete(info, response);
                                    }
                                }
                            }),
                            progressHandler);
                    UploadManager.this.httpClient.post(null, url, newHeaders, entity, null, retryResponseHandler);
                }
            });
        } else {
            // Without a fallback host, or with a converter, the request is posted straight to
            // target.
            this.httpClient.post(null, target, interceptedHeaders, entity, null, responseHandler);
        }
    }

    /**
     * Builds a multipart body from upToken: one field per params entry, then a part named file.
     * That part takes the in-memory data under fileName, or upToken.file when data is null. If
     * building the file part fails, the caller gets ResponseInfo.fromException with a null body,
     * nothing is posted and the interceptor is not told.
     */
    public void uploadData(String url, UploadSource upToken, ProgressHandler progressHandler,
                           CompletionHandler completionHandler, CancellationHandler cancellationHandler, boolean forceReresolveDns) {
        MultipartFormBuilder builder = new MultipartFormBuilder();
        for (Map.Entry<String, String> param : upToken.params.entrySet()) {
            builder.addField(param.getKey(), param.getValue());
        }

        if (upToken.data != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(upToken.data);
            try {
                builder.addFile("file", upToken.fileName, in, upToken.mimeType);
            } catch (IOException e) {
                completionHandler.onComplete(ResponseInfo.fromException(e), null);
                return;
            }
        } else {
            try {
                builder.addFile("file", upToken.file, upToken.mimeType, "filename");
            } catch (IOException e) {
                completionHandler.onComplete(ResponseInfo.fromException(e), null);
                return;
            }
        }

        // The headers start empty and pass through interceptHeaders here and again in postEntity.
        this.postEntity(url, builder.build(progressHandler, cancellationHandler),
                this.interceptor.interceptHeaders(new Header[0]), progressHandler, completionHandler, forceReresolveDns);
    }

    /**
     * Calls the caller's handler first, then reports to the interceptor: network errors go to
     * onNetworkError, and any other result, success included, goes to onFailure.
     */
    private CompletionHandler wrapCompletion(final CompletionHandler handler) {
        return new CompletionHandler() {
            @Override
            public void onComplete(ResponseInfo info, JSONObject response) {
                handler.onComplete(info, response);
                if (info.isNetworkError()) {
                    UploadManager.this.interceptor.onNetworkError(info);
                } else {
                    UploadManager.this.interceptor.onFailure(info);
                }
            }
        };
    }
}
