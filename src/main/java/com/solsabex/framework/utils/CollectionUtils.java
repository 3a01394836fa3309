/*
 * Treats a null collection the same as an empty one, so callers skip a separate null check.
 */
package com.solsabex.framework.utils;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
