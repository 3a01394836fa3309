/*
 * Keeps the SDK's files in one folder, "lanvatia", inside the app's files directory. It builds the
 * paths of a config file per app key and of the log file, making missing folders on the way. It
 * also offers small static I/O helpers that read and write UTF-8 text, copy streams, delete trees,
 * unpack zips and hash text. No state is held, and each stream a method opens is closed before it
 * returns.
 */
package com.lanvatia.cube.util;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the speech SDK, all under its folder in the app's files directory.
 */
public class FileHelper {

    /**
     * The SDK's folder, made when missing.
     */
    public static File getFilesDir(Context context) {
        File dir = new File(context.getFilesDir(), "lanvatia");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * One config file per app key: key abc gives config_abc.xml in the SDK folder.
     */
    public static File getConfigFile(Application application, String appKey) {
        return new File(getFilesDir(application), "config_" + appKey + ".xml");
    }

    public static File getLogFileDir(Application application) {
        File dir = new File(getFilesDir(application), "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getLogFile(Application application) {
        return new File(getLogFileDir(application), "sdk.log");
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8; the stream is closed even when
     * reading fails.
     */
    public static String readFileAsString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Encodes as UTF-8, the same charset readFileAsString decodes with, so text round-trips.
     */
    public static void writeFileAsString(File file, String text) throws IOException {
        writeFileAsBytes(file, text.getBytes("UTF-8"));
    }

    public static void writeFileAsBytes(File file, byte[] bytes) throws IOException {
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            // Both streams are closed when the copy ends or fails, so the caller must not use in
            // afterwards.
            out.close();
            in.close();
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deldir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file, so a file skips the loop and is just deleted;
        // children go first because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deldir(child);
            }
        }
        file.delete();
    }

    /**
     * Unpacks the zip into dir; an entry whose path leads outside dir is refused.
     */
    public static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            // The trailing separator stops a sibling with a longer name from passing: with dir
            // /a/res, the path /a/res2/x starts with /a/res but not with /a/res/.
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." segments, so an entry such as ../x lands outside
                // root and ends the unpacking with an exception; entries written before it stay on
                // disk.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made because a file entry may come before its folder
                    // entry, or have none.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // Reading from the zip stream stops at the end of the current entry, not
                        // of the whole archive.
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * The SHA-1 digest of text in lower-case hex.
     */
    public static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255 so it prints as two digits,
                // e.g. -1 becomes ff; the result has 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including null text, yields null instead of an exception.
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
