package com.solsabex.framework.config;

import android.content.Context;

import com.solsabex.framework.imageloader.UniversalImageLoader;
import com.solsabex.framework.imageloader.base.ImageLoaderEngine;
import com.solsabex.framework.utils.BaseApp;

import java.io.File;

/**
 * The framework's settings: the folder it keeps its files in and the image engine it uses.
 */
public class AppConfig {

    private static AppConfig instance;

    private File rootDir;
    private ImageLoaderEngine imageLoader;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** The framework's folder: the app's external files folder when there is one, else its own. */
    public synchronized File getRootDir() {
        if (rootDir == null) {
            Context context = BaseApp.getAppContext();
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir.mkdirs();
            rootDir = dir;
        }
        return rootDir;
    }

    public synchronized void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    public synchronized ImageLoaderEngine getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new UniversalImageLoader();
        }
        return imageLoader;
    }

    public synchronized void setImageLoader(ImageLoaderEngine imageLoader) {
        this.imageLoader = imageLoader;
    }
}
