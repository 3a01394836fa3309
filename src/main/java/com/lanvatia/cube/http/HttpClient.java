/*
 * Sends one request to the URL set beforehand and returns the response body as text. Parameters
 * from the HttpRequest go in the query string for any method but POST, and in a form body for
 * POST. One timeout serves both connecting and reading, any failure comes back as null, and the
 * connection is closed on every path.
 */
package com.lanvatia.cube.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one form request and reads the answer as text.
 */
public class HttpClient {

    private URL url;
    private int connectionTimeout;
    private HttpType httpType = HttpType.HTTP;
    private HttpMethod httpMethod = HttpMethod.GET;
    private HttpRequest httpRequest;

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setHttpType(HttpType httpType) {
        this.httpType = httpType;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    /**
     * The answer's body, or null when the request failed or the server did not answer 200. A GET
     * carries the parameters in the query, a POST in the body.
     */
    public String connect() {
        HttpURLConnection connection = null;
        try {
            // Without a request the query is empty, so the URL is used as it is and a POST sends
            // an empty body.
            String query = httpRequest == null ? "" : httpRequest.toQueryString();
            URL target = url;
            if (httpMethod != HttpMethod.POST && query.length() > 0) {
                // Joins with '&' when the URL already has a query, e.g. a URL ending in ?a=1 with
                // query b=2 ends in ?a=1&b=2.
                target = new URL(url.toString() + (url.getQuery() == null ? "?" : "&") + query);
            }
            connection = (HttpURLConnection) target.openConnection();
            // The field defaults to 0, which HttpURLConnection takes as no timeout.
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            // The enum constant's name is sent as the method.
            connection.setRequestMethod(httpMethod.name());
            if (httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response names.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
