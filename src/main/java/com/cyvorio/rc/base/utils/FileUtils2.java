package com.cyvorio.rc.base.utils;

import android.content.Context;

import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the reading resources and books, and plain file helpers. A resource is named
 * "name_digest.ext" after its address: it downloads to the download folder and unpacks to a
 * folder of its name.
 */
public class FileUtils2 {

    // ---- reading resources ----

    public static File getRootDir() {
        return StorageUtils.getOrCreateDir(StorageUtils.getRootDir(), "reading");
    }

    public static String getRootPath() {
        return getRootDir().getAbsolutePath();
    }

    public static File getCacheDir() {
        return StorageUtils.getOrCreateDir(getRootDir(), "download");
    }

    private static String baseName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return name;
    }

    /** The name and the digest of a resource key "name_digest.ext"; the digest is "" when absent. */
    public static String[] parseKey(String key) {
        String name = baseName(key);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int u = name.lastIndexOf('_');
        return u > 0 ? new String[]{name.substring(0, u), name.substring(u + 1)} : new String[]{name, ""};
    }

    /** Where a resource is unpacked. */
    public static String getUnzipPath(String key) {
        return new File(getRootDir(), parseKey(key)[0]).getAbsolutePath();
    }

    /** Where a resource's download is saved. */
    public static String getZipPath(String key) {
        return new File(getCacheDir(), baseName(key)).getAbsolutePath();
    }

    private static String existing(File f) {
        return f.exists() ? f.getAbsolutePath() : null;
    }

    /** The word bank of the reading roles, or null before the resources are downloaded. */
    public static String getWordBankFilePath() {
        return existing(new File(getRootDir(), "ChineseReadingResource/config/wordBank.json"));
    }

    /** A role's config at a level, or null when it is not there. */
    public static String getRoleConfigFilePath(String roleId, int level) {
        return existing(new File(getRootDir(), "ChineseReadingResource/role/" + roleId + "/" + level + "/config.json"));
    }

    public static String getAtlasPath(String folder, int index) {
        return new File(folder, index + ".atlas").getAbsolutePath();
    }

    public static String getSkeletonPath(String folder, int index) {
        return new File(folder, index + ".json").getAbsolutePath();
    }

    /**
     * Downloads a resource package into cacheDir, checks its digest, unpacks it into rootDir and
     * keeps its version under versionKey. Nothing is fetched when that version is already there.
     *
     * @return whether the resource is in place
     */
    public static boolean downloadResource(File rootDir, File cacheDir, String url, String md5, String versionKey,
                                           String name, String version, FileDownloader.ProgressListener listener) {
        android.content.SharedPreferences prefs = BaseApp.getAppContext()
                .getSharedPreferences("resource_versions", Context.MODE_PRIVATE);
        if (version != null && version.equals(prefs.getString(versionKey, null))) {
            if (listener != null) {
                listener.onFinish(true);
            }
            return true;
        }
        if (listener != null) {
            listener.onStart(0);
        }
        File zip = new File(cacheDir, name != null ? name : baseName(url));
        boolean ok = new FileDownloader().download(null, new FileDownloader.DownloadItem(url, zip.getAbsolutePath(), 1f))
                && (md5 == null || md5.equalsIgnoreCase(UrlUtils.getFileDigest(zip.getAbsolutePath())))
                && unzip(zip, rootDir.getAbsolutePath());
        zip.delete();
        if (ok) {
            prefs.edit().putString(versionKey, version).apply();
        }
        if (listener != null) {
            listener.onFinish(ok);
        }
        return ok;
    }

    /**
     * Fetches a package (a level map's, as its callers pass it): downloads url to zipPath, checks its digest,
     * unpacks it into folder and keeps version under versionKey. Nothing is fetched when that version is
     * already unpacked.
     *
     * @return 3 when that version was in place, 1 when it is fetched and unpacked now, 2 when its digest does
     * not match, 0 when the download or the unpacking failed
     */
    public static int downloadApk(String folder, String zipPath, String url, String md5, String versionKey,
                                  String unused, String version, FileDownloader.DownloadListener listener) {
        android.content.SharedPreferences prefs = BaseApp.getAppContext()
                .getSharedPreferences("resource_versions", Context.MODE_PRIVATE);
        if (version != null && version.equals(prefs.getString(versionKey, null)) && new File(folder).isDirectory()) {
            return 3;
        }
        File zip = new File(zipPath);
        zip.getParentFile().mkdirs();
        if (!new FileDownloader().download(listener, new FileDownloader.DownloadItem(url, zip.getAbsolutePath(), 1f))) {
            return 0;
        }
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(UrlUtils.getFileDigest(zip.getAbsolutePath()))) {
            zip.delete();
            return 2;
        }
        boolean unpacked = unzip(zip, folder);
        zip.delete();
        if (!unpacked) {
            return 0;
        }
        prefs.edit().putString(versionKey, version).apply();
        return 1;
    }

    public static String getFileNameWithoutExt(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** "12.3M", "45.6K" or "78B". */
    public static String formatSize(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / 1048576f);
        } else if (bytes >= 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return bytes + "B";
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteDir(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    /** The text of a file, or null when it can't be read. */
    public static String readFile(File file, String charset) {
        try {
            return new String(readFile(file), charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copyStream(in, out);
        } finally {
            out.close();
        }
    }

    /** Unpacks a zip file into a folder. */
    public static boolean unzip(File zipFile, String destDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry entry;
                String destPath = dest.getCanonicalPath() + File.separator;
                while ((entry = zin.getNextEntry()) != null) {
                    File out = new File(dest, entry.getName());
                    if (!out.getCanonicalPath().startsWith(destPath)) {
                        throw new IOException("Zip entry outside the target folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        out.getParentFile().mkdirs();
                        OutputStream os = new FileOutputStream(out);
                        try {
                            copyStream(zin, os);
                        } finally {
                            os.close();
                        }
                    }
                }
            } finally {
                zin.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
