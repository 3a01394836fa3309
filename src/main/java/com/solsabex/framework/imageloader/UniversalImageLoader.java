package com.solsabex.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.c.a.a.a.b.c_2;
import com.c.a.b.a.e;
import com.c.a.b.a.g;
import com.c.a.b.a.h;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.d;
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

    private com.c.a.a.a.a_2 diskCache;
    private com.c.a.a.b.a_2 memoryCache;
    public UniversalImageLoader() {
        initialize();
    }

    /**
     * Sets up the disk and memory caches, then installs the configuration into the shared d_2.a()
     * instance that decode and load use.
     */
    private void initialize() {
        File cacheDir = AppConfig.getInstance().getRootDir();
        File imageCache = new File(cacheDir, "images");
        if(!imageCache.exists()) imageCache.mkdirs();
        diskCache = new com.c.a.a.a.a.b_2(imageCache, null, new c_2());
        if(memoryCache == null) {
            memoryCache = com.c.a.b.a_2.a(BaseApp.getAppContext(), 0);
        }
        // Wraps the memory cache so that any Throwable from a put, such as running out of memory,
        // becomes a plain false and does not fail the load.
        memoryCache = new com.c.a.a.b.a.a_2(memoryCache, d.a()) {
            @Override
            public boolean a(String key, Bitmap value) {
                boolean res = false;
                try {
                    res = super.a(key, value);
                } catch (Throwable th) {
                }
                return res;
            }
        };
        e_2 config = new e_2.a_2(BaseApp.getAppContext())
                .a(3)
                .a()
                .a(new c_2())
                .a(g.LIFO)
                .a(diskCache)
                .a(memoryCache)
                .b();
        d_2.a().a(config);
    }

    @Override
    public Bitmap decode(Context context, String url, ImageSize targetSize) {
        // Passing the size lets the decode scale to the target; the last constructor argument is
        // left at 0.
        if (targetSize != null) {
            e imageSize = new e(targetSize.getWidth(), targetSize.getHeight(), 0);
            return d_2.a().a(url, imageSize);
        }
        return d_2.a().a(url);
    }

    @Override
    public void load(final Context context, final String uri, final ImageAware imageAware, final int targetWidth, final int targetHeight,
            final ImageLoadListener callback) {
        // Runs on a worker thread from ThreadUtils, so callbacks may arrive off the main thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                com.c.a.b.c_2 options = new com.c.a.b.c_2.a_2()
                        .a(targetWidth)
                        .b(targetHeight)
                        .c((targetHeight))
                        .a(true)
                        .b(true)
                        .c(true)
                        .a(Bitmap.Config.RGB_565)
                        .a();
                // A null uri becomes an empty string before it is handed on.
                String uriChecked = uri == null ? "" : uri;
                try {
                    ImageAware aware = imageAware;
                    // Without a caller target, a DefaultImageAware still gives the callbacks a
                    // tag.
                    if(aware == null) aware = new DefaultImageAware(context);
                    final ImageAware target = aware;
                    d_2.a().a(uriChecked, toAware(target), options, new com.c.a.b.f.a_2() {
                        @Override
                        public void a(String imageUri, View view) {
                        }

                        @Override
                        public void a(String imageUri, View view, com.c.a.b.a.b_2 failReason) {
                            if (callback != null) {
                                // Failure and the other end callback both report a null bitmap
                                // through onLoadComplete; there is no separate failure callback.
                                callback.onLoadComplete(imageUri, null, target.getTag());
                            }
                        }

                        @Override
                        public void a(String imageUri, View view, Bitmap loadedImage) {
                            if (callback != null) {
                                callback.onLoadComplete(imageUri, loadedImage, target.getTag());
                            }
                        }

                        @Override
                        public void b(String imageUri, View view) {
                            if (callback != null) {
                                callback.onLoadComplete(imageUri, null, target.getTag());
                            }
                        }
                    }, new com.c.a.b.f.b_2() {
                        @Override
                        public void a(String imageUri, View view, int current,
                                      int total) {
                            if (callback != null) {
                                callback.onProgressUpdate(imageUri, view, current, total);
                            }
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private com.c.a.b.e.a_2 toAware(final ImageAware aware) {
        return new com.c.a.b.e.a_2() {

            @Override
            public int a() {
                return aware.getWidth();
            }

            @Override
            public int b() {
                return aware.getHeight();
            }

            @Override
            public h c() {
                // Always reports the CROP scale type, whatever the wrapped view is set to.
                return h.CROP;
            }

            @Override
            public View d() {
                return aware.getWrappedView();
            }

            @Override
            public boolean e() {
                return aware.isCollected();
            }

            @Override
            public int f() {
                return aware.getId();
            }

            @Override
            public boolean a(Drawable drawable) {
                aware.setImageDrawable(drawable);
                return false;
            }

            @Override
            public boolean a(Bitmap bitmap) {
                // Every bitmap set through this adapter is tagged as coming from the memory cache,
                // whatever its real source.
                aware.setImageBitmap(bitmap, CacheSource.MEMORY_CACHE);
                return false;
            }
        };
    }
}
