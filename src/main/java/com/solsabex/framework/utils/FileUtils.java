package com.solsabex.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole text files.
 */
public class FileUtils {

    /** The file's text, or null when it can't be read. */
    public static String readFile(File file, String charset) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(StreamUtils.readBytes(in), charset);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Writes text to the file (appending when append), making its folder; false when it fails. */
    public static boolean writeFile(File file, String text, boolean append) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(text.getBytes("utf-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
