/*
 * Streams an HTTP GET into an OutputTarget, taking it through open, prepare, a write for each
 * chunk, and flush, and reports the outcome as a DownloadResult. A non-2xx status fails before the
 * target is opened. Once the target is opened it is always closed. release(1) is called when
 * prepare or a write fails, or when an IOException ends the download.
 */
package com.solsabex.framework.io;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into an OutputTarget over HTTP.
 */
public class Downloader {

    private static final int BUFFER_SIZE = 8192;

    /**
     * GETs url into target, waiting at most timeoutSeconds to connect and between reads; the
     * result's contentLength is the bytes the server announced (or wrote, when it announced none).
     */
    public DownloadResult download(String url, int timeoutSeconds, OutputTarget target) {
        HttpURLConnection conn = null;
        boolean opened = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds here, and HttpURLConnection treats 0 as no timeout.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return new DownloadResult(false, status, -1);
            }
            // The length is -1 when the server announces none, and prepare receives it as it is.
            long total = conn.getContentLength();
            if (!target.open(url)) {
                return new DownloadResult(false, status, total);
            }
            opened = true;
            if (!target.prepare(0, total)) {
                target.release(1);
                return new DownloadResult(false, status, total);
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            long written = 0;
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    if (!target.write(buf, 0, n)) {
                        target.release(1);
                        return new DownloadResult(false, status, total);
                    }
                    written += n;
                }
            } finally {
                in.close();
            }
            boolean ok = target.flush();
            // With no announced length, the count of written bytes is reported instead, so a
            // 5000-byte body without Content-Length reports 5000.
            return new DownloadResult(ok, status, total >= 0 ? total : written);
        } catch (java.io.IOException e) {
            if (opened) {
                target.release(1);
            }
            // An I/O failure has no status to report, so 0 and a length of -1 are returned.
            return new DownloadResult(false, 0, -1);
        } finally {
            if (opened) {
                target.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
