package com.solsabex.framework.codec;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * URL helpers: a URL's stable file name (its MD5), the digest of a file, and the parts of the
 * app's hybrid links (scheme://method?query).
 */
public class UrlUtils {

    /** The lower-case MD5 hex of text: a stable file name or key for a URL or any text. */
    public static String encode(String text) {
        if (text == null) {
            text = "";
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** The MD5 hex of a file's content, or null when it can't be read. */
    public static String getFileDigest(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The URL's file key: the name its callers give the URL's file, adding their own extension
     * (".bkc", ".mp3"); the same as DownloadManager's task id of the URL (its MD5).
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return encode(url);
    }

    public static String getQueryParam(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getScheme();
    }

    /** The method of a hybrid link scheme://method?query: its host. */
    public static String getHybridMethod(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
