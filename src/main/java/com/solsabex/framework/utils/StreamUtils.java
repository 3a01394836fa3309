/*
 * Copies what is left of a stream into a byte array in 8192-byte reads until read reports the end;
 * the stream is not closed here.
 */
package com.solsabex.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams.
 */
public class StreamUtils {

    /** All the bytes left in the stream. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
