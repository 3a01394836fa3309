/*
 * Returns the audio subfolder of the framework's root folder, calling mkdirs on each call so the
 * folder exists.
 */
package com.solsabex.framework.audio;

import com.solsabex.framework.config.AppConfig;

import java.io.File;

/**
 * Where downloaded sounds are kept.
 */
public class AudioCache {

    public static File getCacheDir() {
        File dir = new File(AppConfig.getInstance().getRootDir(), "audio");
        dir.mkdirs();
        return dir;
    }
}
