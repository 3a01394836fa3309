package com.cyvorio.rc.base.utils;

import android.content.Context;

import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.BaseApp;

import java.io.File;

/**
 * Where the app keeps its files: one root (the app's external files folder, else its internal
 * one) with a folder for each kind. Folders are made when asked for.
 */
public class StorageUtils {

    public static File getRootDir() {
        Context context = BaseApp.getAppContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        root.mkdirs();
        return root;
    }

    public static File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    private static File dir(String name) {
        return getOrCreateDir(getRootDir(), name);
    }

    public static File getCacheRoot() {
        return dir("cache");
    }

    public static File getTempDir() {
        return dir("temp");
    }

    public static File getImageDir() {
        return dir("image");
    }

    public static File getPhotoDir() {
        return dir("photo");
    }

    public static File getVideoDir() {
        return dir("video");
    }

    public static File getVideoCacheDir() {
        return getOrCreateDir(getCacheRoot(), "video");
    }

    public static File getAudioCacheDir() {
        return getOrCreateDir(getCacheRoot(), "audio");
    }

    public static File getGifCacheDir() {
        return getOrCreateDir(getCacheRoot(), "gif");
    }

    public static File getCartoonDir() {
        return dir("cartoon");
    }

    public static File getResourceDir() {
        return dir("resource");
    }

    public static File getRestoreDir() {
        return dir("restore");
    }

    public static File getIdiomDir() {
        return dir("idiom");
    }

    public static File getLyricDir() {
        return dir("lyric");
    }

    public static File getCityFile() {
        return new File(getResourceDir(), "city.json");
    }

    public static File getRecognizerFile() {
        return new File(getResourceDir(), "recognizer.dat");
    }

    public static File getTemplateFile() {
        return new File(getResourceDir(), "question_template.html");
    }

    /** A downloaded audio file of an idiom story, named after its remote path. */
    public static File getAudioFile(String path) {
        return new File(getAudioCacheDir(), UrlUtils.encode(path));
    }

    /** The file that a download of the audio goes to before it is complete. */
    public static File getAudioTempFile(String path) {
        return new File(getAudioCacheDir(), UrlUtils.encode(path) + ".tmp");
    }

    /** Moves a finished download to its place. */
    public static boolean onAudioDownloaded(String path) {
        File temp = getAudioTempFile(path);
        return temp.exists() && temp.renameTo(getAudioFile(path));
    }

    /** The folder that a map's package is unpacked to. */
    public static File getMapDir(String mapId) {
        return new File(getCacheRoot(), "map" + mapId);
    }

    /** The path of a file in a map's package, found in any of its folders, or null. */
    public static String findFilePath(String mapId, String fileName) {
        File found = find(getMapDir(mapId), fileName);
        return found == null ? null : found.getAbsolutePath();
    }

    private static File find(File dir, String fileName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().equals(fileName)) {
                return f;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = find(f, fileName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String getMapFilePath(String mapId, String fileName) {
        return new File(getMapDir(mapId), fileName).getAbsolutePath();
    }

    /** The map's background music, or "" when its package holds none. */
    public static String getMapAudioPath(String mapId) {
        String path = findFilePath(mapId, "bg_music.mp3");
        return path == null ? "" : path;
    }

    private static File getPackDir(String packId) {
        return new File(getIdiomDir(), packId);
    }

    private static String packFile(String packId, String name) {
        File f = new File(getPackDir(packId), name);
        return f.exists() ? f.getAbsolutePath() : "";
    }

    /** An idiom pack's background music, or "" when the pack holds none. */
    public static String getPackMusicPath(String packId) {
        return packFile(packId, "bg_music.mp3");
    }

    /** A file of an idiom pack as an address the image loader reads. */
    public static String getPackBackgroundUrl(String packId) {
        return "file://" + new File(getPackDir(packId), "map_bg.png").getAbsolutePath();
    }

    public static String getIdiomBackgroundUrl(String packId) {
        return "file://" + new File(getPackDir(packId), "guess_bg.png").getAbsolutePath();
    }

    public static String getIdiomResultBgUrl(String packId) {
        return "file://" + new File(getPackDir(packId), "result_bg.png").getAbsolutePath();
    }

    public static String getIdiomPictureUrl(String pictureName) {
        return "file://" + new File(new File(getIdiomDir(), "pictures"), pictureName).getAbsolutePath();
    }
}
