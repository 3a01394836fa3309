/*
 * Builds URL query strings from name-value pairs, passing each name and value through encode.
 * buildQuery returns only the joined pairs, and appendQuery attaches them to a URL.
 */
package com.solsabex.framework.io.download;

import com.solsabex.framework.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QueryBuilder {
    /**
     * Joins the pairs as name=value with '&' in list order, and a null or empty list gives "".
     * Example: (a, "x y") and (b, "1") give "a=x%20y&b=1".
     */
    public static String buildQuery(List<NameValuePair> pairs) {
        if (pairs == null || pairs.size() == 0) {
            return "";
        }

        StringBuilder query = new StringBuilder();
        NameValuePair param = null;

        for (int i = 0; i < pairs.size(); i++) {
            param = pairs.get(i);

            if (i > 0) {
                query.append("&");
            }
            query.append(encode(param.getName())).append("=").append(encode(param.getValue()));
        }
        return query.toString();
    }

    public static String appendQuery(String url, List<NameValuePair> pairs) {
        if (pairs == null || pairs.size() == 0) {
            return url;
        }

        StringBuilder strUrl = new StringBuilder();

        // If the URL already contains '?', the pairs follow an '&'; otherwise a '?' starts the
        // query. Example: "/p?k=1" with (a, "2") gives "/p?k=1&a=2".
        if (url.contains("?")) {
            strUrl.append(url).append("&");
        } else {
            strUrl.append(url).append("?");
        }

        NameValuePair param = null;

        for (int i = 0; i < pairs.size(); i++) {
            param = pairs.get(i);

            if (i > 0) {
                strUrl.append("&");
            }
            strUrl.append(encode(param.getName())).append("=").append(encode(param.getValue()));
        }

        return strUrl.toString();
    }

    public static String encode(String text) {
        String encoded = text;
        try {
            // If UTF-8 were unsupported, the text would be used unchanged.
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        // turn the form encoding into percent-encoding: '*' -> %2A, '+' -> %20, %7E -> '~'
        StringBuilder buf = new StringBuilder(encoded.length());
        // Example: URLEncoder turns "a b*~" into "a+b*%7E", and this loop then turns it into
        // "a%20b%2A~".
        for (int i = 0; i < encoded.length(); i++) {
            char focus = encoded.charAt(i);
            if (focus == '*') {
                buf.append("%2A");
            } else if (focus == '+') {
                buf.append("%20");
            } else if (focus == '%'
                    && (i + 1) < encoded.length()
                    && encoded.charAt(i + 1) == '7'
                    && encoded.charAt(i + 2) == 'E') {
                buf.append('~');
                i += 2;
            } else {
                buf.append(focus);
            }
        }
        return buf.toString();
    }
}
