package com.cyvorio.rc.commons.video;

import android.text.TextUtils;

import com.solsabex.framework.codec.UrlUtils;
import com.cyvorio.rc.base.utils.StorageUtils;

import java.io.File;

/**
 * Plays a video from its cached copy when one is on the device, else from its address.
 */
public class VideoProxy {

    private static File cacheFile(String url) {
        return new File(StorageUtils.getVideoCacheDir(), UrlUtils.encode(url));
    }

    public static boolean isCached(String url) {
        return !TextUtils.isEmpty(url) && cacheFile(url).exists();
    }

    /** The path to play: the cached copy, else the address itself; "" for no address. */
    public static String getProxyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return isCached(url) ? cacheFile(url).getAbsolutePath() : url;
    }
}
