package com.cyvorio.rc.modules.util;

import java.io.File;

import com.cyvorio.rc.App;

/**
 * Videos kept on the device under the app's cache folder "video", one file a video, named after
 * the hash of its address.
 */
public class VideoCacheUtils {

    public static File getCacheFile(String url) {
        File dir = new File(App.getAppContext().getCacheDir(), "video");
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public static boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    /** The local file of a cached video, else the address itself. */
    public static String getProxyUrl(String url) {
        return isCached(url) ? getCacheFile(url).getAbsolutePath() : url;
    }
}
