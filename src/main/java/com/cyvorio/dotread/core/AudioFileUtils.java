/*
 * Keeps dot-read audio under external storage, in a folder named by AppUtils.getPlatformName with
 * the subfolder dotread/audio. getAudioFile gives the cached file for a URL and
 * createTempAudioFile gives a suffixed file beside it, both named from UrlUtils.getFileName.
 * deleteTempFiles later clears the suffixed files and keeps the cached one.
 */
package com.cyvorio.dotread.core;

import android.os.Environment;

import com.solsabex.framework.codec.UrlUtils;

import java.io.File;

public class AudioFileUtils {

    public static File getAudioFile(String fileUrl) {
        // A URL whose file key is "abc" maps to "abc.mp3", and the same URL always gives the same
        // file.
        String fileName = UrlUtils.getFileName(fileUrl) + ".mp3";
        return new File(getAudioDir(), fileName);
    }

    public static File createTempAudioFile(String url) {
        // The current millisecond count goes between the key and the extension, so calls made in
        // different milliseconds give different files.
        String fileName = UrlUtils.getFileName(url) + System.currentTimeMillis() + ".mp3";
        return new File(getAudioDir(), fileName);
    }

    /**
     * Creates the folder when it is missing, so each path getter here touches storage.
     */
    public static File getAudioDir() {
        return ensureDir(getRootDir(), "dotread/audio");
    }

    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), AppUtils.getPlatformName());
    }

    private static File ensureDir(File parentDir, String path) {
        File dir = new File(parentDir, path);
        // The result of mkdirs is not checked, so the File is returned even if the folder could
        // not be made.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void deleteTempFiles(String url) {
        // Deletes only files whose names start with the URL's file key and end in ".mp3", as made
        // by createTempAudioFile. The cached audio file for the URL is kept.
        String fileName = UrlUtils.getFileName(url);
        File dir = getAudioDir();
        if (dir.exists()) {
            // listFiles returns null when the folder cannot be listed, and the null check covers
            // that case.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String name = f.getName();
                    if (name.startsWith(fileName) && name.endsWith(".mp3")
                            && !name.equals(fileName + ".mp3")) {
                        f.delete();
                    }
                }
            }
        }

    }

}
