/*
 * Resolves app folders under a fixed root on external storage. Each StorageType maps to a
 * subfolder name, and getOrCreateDir makes the folder on first use.
 */
package cn.cyvorio.scanthing.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    enum StorageType {
        Image("images"),
        Preload("preload"),
        Audio("audio"),
        Video("video");
        private String dirName;

        StorageType(String dirName) {
            this.dirName = dirName;
        }

        public String getDirName() {
            return dirName;
        }
    }

    public static File getTypeDir(StorageType type) {
        return getOrCreateDir(getRootDir(), type.getDirName());
    }

    public static File getOrCreateDir(File root, String dirName) {
        File dir = new File(root, dirName);
        // Calls mkdirs whenever the path is missing or is not a directory. It ignores the result,
        // so the File is returned even if creation failed.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "as_teacher");
    }

    public static File getImageDir() {
        return getTypeDir(StorageType.Image);
    }

    public static File getVideoDir() {
        return getTypeDir(StorageType.Video);
    }
}
