/*
 * Implements the image engine on Universal Image Loader. The constructor runs initialize once,
 * which builds a disk cache and a memory cache and configures the library's shared ImageLoader.
 * decode and load both go through that shared instance: decode blocks and returns a bitmap, while
 * load hands the request to ThreadUtils.execute and reports back through the caller's listener.
 * toAware adapts this package's ImageAware to the library's own interface, so the library can
 * size, check and fill the target.
 */
package com.solsabex.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solsabex.framework.config.AppConfig;
import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.base.ImageAware;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.imageloader.base.ImageLoaderEngine;
import com.solsabex.framework.imageloader.base.ImageSize;
import com.solsabex.framework.imageloader.base.impl.DefaultImageAware;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ThreadUtils;

import java.io.File;

public class UniversalImageLoader implements ImageLoaderEngine{

    private DiskCache diskCache;
    private MemoryCache memoryCache;
    public UniversalImageLoader() {
        initialize();
    }

    /**
     * Sets up the disk and memory caches, then installs the configuration into the shared ImageLoader.getInstance()
     * instance that decode and load use.
     */
    private void initialize() {
        // Images are cached in an "images" folder under the app root directory, which is created
        // if absent; file names are MD5 hashes of the key.
        File cacheDir = AppConfig.getInstance().getRootDir();
        File imageCache = new File(cacheDir, "images");
        if(!imageCache.exists()) imageCache.mkdirs();
        diskCache = new UnlimitedDiskCache(imageCache, null, new Md5FileNameGenerator());
        if(memoryCache == null) {
            memoryCache = DefaultConfigurationFactory.createMemoryCache(BaseApp.getAppContext(), 0);
        }
        // The fuzzy key comparator, together with denyCacheImageMultipleSizesInMemory below, keeps
        // one cached size per image URI.
        memoryCache = new FuzzyKeyMemoryCache(memoryCache, MemoryCacheUtils.createFuzzyKeyComparator()) {
            @Override
            public boolean put(String key, Bitmap value) {
                // Any Throwable from the inner put, an OutOfMemoryError included, is swallowed and
                // reported as false, so a failed cache write does not end the load.
                boolean res = false;
                try {
                    res = super.put(key, value);
                } catch (Throwable th) {
                }
                return res;
            }
        };
        // Three worker threads take tasks, and LIFO order starts the most recently queued request
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(BaseApp.getAppContext())
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(diskCache)
                .memoryCache(memoryCache)
                .build();
        // init acts on the process-wide ImageLoader, so this configuration applies to every caller
        // of that singleton.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public Bitmap decode(Context context, String url, ImageSize targetSize) {
        // With a target size, the library decodes toward that width and height; the third
        // ImageSize argument is a rotation of 0 degrees. Without one, the image loads at the
        // library's default size.
        if (targetSize != null) {
            com.nostra13.universalimageloader.core.assist.ImageSize imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(targetSize.getWidth(), targetSize.getHeight(), 0);
            return ImageLoader.getInstance().loadImageSync(url, imageSize);
        }
        return ImageLoader.getInstance().loadImageSync(url);
    }

    @Override
    public void load(final Context context, final String uri, final ImageAware imageAware, final int targetWidth, final int targetHeight,
            final ImageLoadListener callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Every load uses the same options: the view is cleared before loading, results go
                // to both caches, and bitmaps use RGB_565, which takes two bytes per pixel instead
                // of four and has no alpha channel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // A null uri is passed on as the empty string.
                String uriChecked = uri == null ? "" : uri;
                try {
                    ImageAware aware = imageAware;
                    // Without a target, a DefaultImageAware built from the context receives the
                    // image.
                    if(aware == null) aware = new DefaultImageAware(context);
                    final ImageAware target = aware;
                    ImageLoader.getInstance().displayImage(uriChecked, toAware(target), options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failure and a cancellation both report onLoadComplete with a null
                            // bitmap, so a null bitmap is how callers tell them apart from
                            // success; the target's tag is passed as arg.
                            if (callback != null) {
                                callback.onLoadComplete(imageUri, null, target.getTag());
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (callback != null) {
                                callback.onLoadComplete(imageUri, loadedImage, target.getTag());
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (callback != null) {
                                callback.onLoadComplete(imageUri, null, target.getTag());
                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                                      int total) {
                            if (callback != null) {
                                callback.onProgressUpdate(imageUri, view, current, total);
                            }
                        }
                    });
                } catch (Throwable t) {
                    // Errors thrown while starting the load are only printed, and the callback is
                    // not called in that case.
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a library ImageAware that passes size, wrapped view, collected state and id through
     * to aware.
     */
    private com.nostra13.universalimageloader.core.imageaware.ImageAware toAware(final ImageAware aware) {
        return new com.nostra13.universalimageloader.core.imageaware.ImageAware() {

            @Override
            public int getWidth() {
                return aware.getWidth();
            }

            @Override
            public int getHeight() {
                return aware.getHeight();
            }

            @Override
            public ViewScaleType getScaleType() {
                // The scale type is always CROP, whatever the wrapped view uses.
                return ViewScaleType.CROP;
            }

            @Override
            public View getWrappedView() {
                return aware.getWrappedView();
            }

            @Override
            public boolean isCollected() {
                return aware.isCollected();
            }

            @Override
            public int getId() {
                return aware.getId();
            }

            @Override
            public boolean setImageDrawable(Drawable drawable) {
                // Both setters pass the image to aware and then return false.
                aware.setImageDrawable(drawable);
                return false;
            }

            @Override
            public boolean setImageBitmap(Bitmap bitmap) {
                // The bitmap is always tagged MEMORY_CACHE, whichever source delivered it.
                aware.setImageBitmap(bitmap, CacheSource.MEMORY_CACHE);
                return false;
            }
        };
    }
}
