package com.solsabex.framework.imageloader.base;

/**
 * Where a shown bitmap came from.
 */
public enum CacheSource {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
