/*
 * Builds a whole multipart/form-data body in memory. addField and addFile append parts in call
 * order, each opened by a boundary line. build then appends the closing boundary and wraps the
 * bytes in an entity whose content type carries that boundary. build must therefore come after
 * every part.
 */
package com.rensaren.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Writes a multipart/form-data body: its fields, then its file, between random boundaries.
 */
public final class MultipartFormBuilder {

    private static final String CRLF = "\r\n";
    private final String boundary;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartFormBuilder() {
        StringBuilder b = new StringBuilder();
        Random random = new Random();
        String chars = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // 30 characters from a 64-character alphabet make it very unlikely that the boundary
        // occurs inside a field or a file.
        for (int i = 0; i < 30; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        boundary = b.toString();
    }

    public String getBoundary() {
        return boundary;
    }

    private void write(String text) {
        try {
            body.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on write, so the checked exception is only
            // rewrapped here.
            throw new IllegalStateException(e);
        }
    }

    public void addField(String name, String value) {
        write("--" + boundary + CRLF);
        // The blank line after the header separates the part's headers from its value.
        write("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF);
        write(value + CRLF);
    }

    public void addFile(String name, String fileName, InputStream in, String mimeType) throws IOException {
        write("--" + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
        write("Content-Type: " + (mimeType == null ? "application/octet-stream" : mimeType) + CRLF + CRLF);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        // After a full read the stream is closed here, so the caller hands it over.
        in.close();
        write(CRLF);
    }

    public void addFile(String name, File file, String mimeType, String fileName) throws IOException {
        // Argument order differs from the other overload: the file name comes last here.
        addFile(name, fileName, new FileInputStream(file), mimeType);
    }

    /**
     * The body so far, closed by the last boundary, sent with progress and cancellation.
     */
    public ProgressByteEntity build(ProgressHandler progressHandler, CancellationHandler cancellationHandler) {
        write("--" + boundary + "--" + CRLF);
        ProgressByteEntity entity = new ProgressByteEntity(body.toByteArray(), progressHandler, cancellationHandler);
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }
}
