package com.cyvorio.base.coretext;

import android.view.View;

import com.solsabex.coretext.TextBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builders kept by host view and cache id, so that a list row shown again finds the page and the
 * answers it had. A builder holds its page view, which lies in the host, the weak key; so a builder
 * is held weakly, for as long as its page view holds it, and a host let go takes its entries along.
 */
public class CoreTextCache {

    private static final Map<View, Map<String, WeakReference<TextBuilder>>> CACHE = new WeakHashMap<View, Map<String, WeakReference<TextBuilder>>>();

    public static synchronized TextBuilder get(View host, String cacheId) {
        Map<String, WeakReference<TextBuilder>> builders = CACHE.get(host);
        WeakReference<TextBuilder> builder = builders == null ? null : builders.get(cacheId);
        return builder == null ? null : builder.get();
    }

    public static synchronized void put(View host, String cacheId, TextBuilder builder) {
        Map<String, WeakReference<TextBuilder>> builders = CACHE.get(host);
        if (builders == null) {
            builders = new HashMap<String, WeakReference<TextBuilder>>();
            CACHE.put(host, builders);
        }
        builders.put(cacheId, new WeakReference<TextBuilder>(builder));
    }

    public static synchronized void remove(View host, String cacheId) {
        Map<String, WeakReference<TextBuilder>> builders = CACHE.get(host);
        if (builders != null) {
            builders.remove(cacheId);
        }
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
