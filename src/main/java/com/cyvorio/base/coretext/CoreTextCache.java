package com.cyvorio.base.coretext;

import android.view.View;

import com.solsabex.coretext.TextBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builders kept by host view and cache id, so that a list row shown again finds the page and the
 * answers it had.
 */
public class CoreTextCache {

    private static final Map<View, Map<String, TextBuilder>> CACHE = new WeakHashMap<View, Map<String, TextBuilder>>();

    public static synchronized TextBuilder get(View host, String cacheId) {
        Map<String, TextBuilder> builders = CACHE.get(host);
        return builders == null ? null : builders.get(cacheId);
    }

    public static synchronized void put(View host, String cacheId, TextBuilder builder) {
        Map<String, TextBuilder> builders = CACHE.get(host);
        if (builders == null) {
            builders = new HashMap<String, TextBuilder>();
            CACHE.put(host, builders);
        }
        builders.put(cacheId, builder);
    }

    public static synchronized void remove(View host, String cacheId) {
        Map<String, TextBuilder> builders = CACHE.get(host);
        if (builders != null) {
            builders.remove(cacheId);
        }
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
